# Run by Maven (generate-sources): puts the classes of the support library AARs in target/classes,
# merges their resources with the app's through Debian's aapt into target/biblegrammar.ap_
# (read by Robolectric), and compiles the R classes of the app and of each library package.
set -e
gen=target/generated-sources/r
rm -rf target/aar-unpacked $gen
mkdir -p $gen target/classes
res=""
packages=""
for aar in target/aar/*.aar; do
	dir=target/aar-unpacked/$(basename $aar .aar)
	mkdir -p $dir
	unzip -qo $aar -d $dir
	if [ -f $dir/classes.jar ]; then unzip -qo $dir/classes.jar -d target/classes; fi
	if [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then
		res="$res -S $dir/res"
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages ${packages#:} \
	-J $gen -F target/biblegrammar.ap_
javac -nowarn -encoding UTF-8 -d target/classes $(find $gen -name R.java)
