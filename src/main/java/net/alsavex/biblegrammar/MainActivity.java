/*
 * Hosts the Bible reader screen. One web view fragment shows chapter pages from the app's assets,
 * and the select, setting and other fragments are laid over it with hide and show transactions.
 * The current book, chapter and section live in PreferencesUtil under "sbook", "schapter" and
 * "ssection". The select fragment or the web view callbacks write them, and changeBible reads them
 * to build the page URL. The string field stage records which screen is on top and steers
 * backProcess, and the four buttons are shown or hidden to match it. Colour settings are seeded in
 * initSetting and edited through a preset colour picker whose result is pushed to the web view.
 */
package net.alsavex.biblegrammar;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, bibleSelectFragment.OnViewSelected,  bibleWebViewFragment.OnViewClicked, bibleSettingFragment.OnSettingClicked, ColorPickerDialogListener{
	private Button bibleBtn, backBtn, infoBtn, settingBtn;
	private bibleWebViewFragment fragment;
	private bibleSelectFragment selectfragment;
	private bibleSettingFragment settingfragment;
	private bibleOtherFragment otherfragment;
	/**
	 * Holds one of "bible", "info", "select_menu", "setting" or "other"; backProcess picks its
	 * step from this value, so a new screen needs a matching branch there.
	 */
	private String stage="bible";
	/**
	 * Set by the first back press on the main screen and cleared 2000 ms later; a second press
	 * inside that window exits.
	 */
	boolean doubleBackToExitPressedOnce = false;
	private Bundle bundle;
	@Override
	public void onBackPressed(){
		backProcess();
	}

	/**
	 * Called by the web view fragment with a verse position. It saves that position and resets
	 * sposition to -1 so the next changeBible adds the section anchor. If the select fragment
	 * exists, it is refreshed so it opens on the same verse.
	 */
	public void OnViewClicked(int book, int chapter, int section){
		PreferencesUtil.putInt(this, "sbook", book);
		PreferencesUtil.putInt(this, "schapter", chapter);
		PreferencesUtil.putInt(this, "ssection", section);
		getSupportActionBar().setTitle(cfg.bookChineseNames[book - 1] + " 第" + cfg.chinese_number(chapter) + "章");
		PreferencesUtil.putInt(this, "sposition", -1);
		hideBackBtn(); //back shows while there is a page to go back to
		if (selectfragment.isAdded()) {
			selectfragment.reload();
		}
	}

	/**
	 * Called by the web view fragment; swapping info for back makes backProcess handle the next
	 * press instead of showing the exit prompt.
	 */
	public void OnLoadedFHL(){
		infoBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * Called after a verse is picked in the select fragment; clearing both histories lets
	 * hideBackBtn show the info button again for the new chapter.
	 */
	public void onViewSelected(int viewId) {
		cfg.viewhistory.clear();
		cfg.poshistory.clear();
		PreferencesUtil.putInt(this, "sposition", -1);
		changeBible();
	}

	/**
	 * Initializes the activity, called when the activity is first created.
	 * The savedInstanceState is a reference to a Bundle object that is passed
	 * into the onCreate method of every Android Activity. Activities have the
	 * ability, under special circumstances, to restore themselves to a previous
	 * state using the data stored in this bundle.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null); // calls onCreate() in the parent class; the fragments are made anew below from the settings, so none is restored
		setContentView(R.layout.activity_main);

		// Get a reference to each button,
		// and register this activity as its onClickListener
		bibleBtn = (Button) findViewById(R.id.button_select_bible);
		bibleBtn.setOnClickListener(this);
		infoBtn = (Button) findViewById(R.id.button_info);
		infoBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.button_back);
		backBtn.setOnClickListener(this);
		settingBtn = (Button) findViewById(R.id.button_setting);
		settingBtn.setOnClickListener(this);

		//Create all fragments
		fragment = new bibleWebViewFragment();
		selectfragment = new bibleSelectFragment();
		settingfragment = new bibleSettingFragment();
		otherfragment = new bibleOtherFragment();

		// initSetting runs first so every colour key has a stored value before changeBible shows
		// the page.
		initSetting();
		changeBible();
	}


	/**
	 * Reads the 1-based position (default book 1, chapter 1, section 1) and builds the asset URL.
	 * With sposition -1 it ends in a section anchor: book 1, chapter 3, section 5 gives
	 * cfg.bookNames[0] + "03.html#s_5". On first use the fragment is not added yet, so the URL
	 * goes in its arguments. Later calls hide the select fragment and load the URL directly.
	 */
	public void changeBible(){
		hideBackBtn();
		stage="bible";

		int sbook = PreferencesUtil.getInt(this, "sbook", 1);
		int schapter = PreferencesUtil.getInt(this, "schapter", 1);
		int ssection = PreferencesUtil.getInt(this, "ssection", 1);
		bibleObject bibleO = new bibleObject(sbook, schapter, ssection);
		String loadurl;
		if (PreferencesUtil.getInt(this, "sposition", -1)==-1){
			loadurl = "file:///android_asset/CUNP/"+cfg.bookNames[sbook-1]+ String.format("%02d", schapter) + ".html"+"#s_"+ssection;
		}else{
			loadurl = "file:///android_asset/CUNP/"+cfg.bookNames[sbook-1]+ String.format("%02d", schapter) + ".html";
		}

		// Only the first bibleObject for a URL is kept; later visits to the same URL do not
		// overwrite it.
		if (cfg.history.get(loadurl)==null) {//cache the section coordinate on the history
			cfg.history.put(loadurl, bibleO);
		}

		getSupportActionBar().setTitle(cfg.bookChineseNames[sbook - 1] + " 第" + cfg.chinese_number(schapter) + "章");
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			bundle = new Bundle();
			bundle.putString("filepath", loadurl);
			fragment.setArguments(bundle);
			transaction.add(R.id.fragment_layout, fragment).commit();
		}else{
			transaction.hide(selectfragment).show(fragment).commit();
			fragment.loadUrl(loadurl);
		}
	}

	/**
	 * Restores the main-screen buttons; back replaces info only when viewhistory holds more than
	 * one entry.
	 */
	public void hideBackBtn(){
		if (cfg.viewhistory.size()>1) {
			infoBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
		}else{
			infoBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);
		}
		settingBtn.setVisibility(View.VISIBLE);
		bibleBtn.setVisibility(View.VISIBLE);
	}
	/**
	 * Used while another screen covers the reader: only back is visible. Info and setting are
	 * INVISIBLE, so they keep their layout space, while the bible button is GONE.
	 */
	private void showBackBtn(){
		bibleBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		infoBtn.setVisibility(View.INVISIBLE);
		settingBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		switch (view.getId()) {

			case R.id.button_back:
				backProcess();
				break;

			// The info page loads into the reader's own web view, so leaving it relies on
			// fragment.backPage() in backProcess.
			case R.id.button_info: //information
				stage="info";
				fragment.loadUrl("file:///android_asset/CUNP/info.html");
				showBackBtn();
				break;

			case R.id.button_select_bible: //select bible
				try {
					if (!selectfragment.isAdded()) {//not added yet
						transaction.hide(fragment).add(R.id.fragment_layout, selectfragment).commit();
					} else {//already exist, hide and show
						transaction.hide(fragment).show(selectfragment).commit();
					}
					stage="select_menu";
					showBackBtn();
				}catch (Exception e){
				}
				break;

			case R.id.button_setting:
				stage="setting";
				if (!settingfragment.isAdded()) {//not added yet
					transaction.hide(fragment).add(R.id.fragment_layout, settingfragment).commit();
				} else {//already exist, hide and show
					transaction.hide(fragment).show(settingfragment).commit();
				}
				showBackBtn();
				break;
		}

	}

	/**
	 * Handles back from both the key and the button. When the back button is GONE, a first press
	 * shows a prompt and only a second press within 2000 ms closes the activity. Otherwise stage
	 * picks the step: covering screens are hidden and the reader shown again, "other" steps back
	 * to settings. On the reader itself the web view goes back a page, and the buttons are reset
	 * when backPage returns false.
	 */
	public void backProcess(){

		if (backBtn.getVisibility()==View.GONE){ //if back button is not visible, consider as close the application
			if (doubleBackToExitPressedOnce) {
				  super.onBackPressed();
			}else {
				doubleBackToExitPressedOnce = true;
				Toast.makeText(this, "請再按返回結束程式", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
			return;
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (stage.equals("select_menu")){
			hideBackBtn();
			transaction.hide(selectfragment).show(fragment).commit();
			stage="bible";
		}else if(stage.equals("info")){
			fragment.backPage();
			hideBackBtn();
			stage="bible";
		}else if(stage.equals("setting")){
			hideBackBtn();
			transaction.hide(settingfragment).show(fragment).commit();
			stage="bible";
		}else if(stage.equals("other")){
			// Returns to settings rather than the reader, so stage stays off "bible" and the back
			// button stays shown.
			stage="setting";
			transaction.hide(otherfragment).show(settingfragment).commit();
		}else{
			if (!fragment.backPage()){
				hideBackBtn();
			}
		}
	}

	/**
	 * Items 1 and 2 open a page over the settings screen; any other item changes nothing. The
	 * first time, the URL goes through arguments because the fragment's web view does not exist
	 * until it is added.
	 */
	public void OnSettingClicked(int item){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		String loadurl="";
		if (item==1) {
			loadurl = "file:///android_asset/CUNP/"+"prologue.html";
		}else if (item==2){
			loadurl = "file:///android_asset/CUNP/"+"description.html";
		}

		if (item==1 || item==2) {
			if (!otherfragment.isAdded()) {
				bundle = new Bundle();
				bundle.putString("filepath", loadurl);
				otherfragment.setArguments(bundle);
				transaction.hide(settingfragment).add(R.id.fragment_layout, otherfragment).commit();
			} else {
				transaction.hide(settingfragment).show(otherfragment).commit();
				otherfragment.loadUrl(loadurl);
			}
			stage = "other";
		}
	}

	/**
	 * A "fontsize" change goes to each web view fragment that is added; any other type is treated
	 * as a colour key and opens the picker preset to its stored colour.
	 */
	public void OnChangeSetting(String type, String value){
		if (type.equals("fontsize")){
			if (fragment.isAdded())fragment.updateSetting(type, value);
			if (otherfragment.isAdded())otherfragment.updateSetting(type, value);
		}else{
			 /*Create a color picker dialog */
			colorType = type;
			String colorCode = PreferencesUtil.getString(this, colorType, "#000000");
			ColorPickerDialog.newBuilder()
					.setDialogType(ColorPickerDialog.TYPE_PRESETS)
					.setAllowPresets(true)
					.setAllowCustom(false)
					.setDialogId(0)
					.setColor(Color.parseColor(colorCode))
					.show(this);

		}
	}

	private String colorType;
	@Override
	public void onColorSelected(int dialogId, int color) {
		// Masking with 0xFFFFFF drops the alpha byte, so a picked 0xFFFF0000 is stored as
		// "#FF0000", the form Color.parseColor reads back in OnChangeSetting.
		PreferencesUtil.putString(this, colorType, String.format("#%06X", (0xFFFFFF & color)));
		fragment.updateSetting(colorType, String.format("#%06X", (0xFFFFFF & color)));
		settingfragment.updateColor(colorType);
	}

	@Override
	public void onDialogDismissed(int dialogId) {

	}

	/**
	 * Reads each colour key with its default and writes the value back, so a missing key gets its
	 * default stored while an existing choice is kept.
	 */
	private void initSetting(){
		String colorCode = PreferencesUtil.getString(this, "colorvi", "#000000");
		PreferencesUtil.putString(this, "colorvi", colorCode);
		colorCode = PreferencesUtil.getString(this, "bgvi", "#ffffff");
		PreferencesUtil.putString(this, "bgvi", colorCode);
		colorCode = PreferencesUtil.getString(this, "colorvsa", "#ff0000");
		PreferencesUtil.putString(this, "colorvsa", colorCode);
		colorCode = PreferencesUtil.getString(this, "bgvsa", "#ffffff");
		PreferencesUtil.putString(this, "bgvsa", colorCode);
		colorCode = PreferencesUtil.getString(this, "colorvsb", "#ffffff");
		PreferencesUtil.putString(this, "colorvsb", colorCode);
		colorCode = PreferencesUtil.getString(this, "bgvsb", "#ff0000");
		PreferencesUtil.putString(this, "bgvsb", colorCode);
		colorCode = PreferencesUtil.getString(this, "colorvn", "#ffffff");
		PreferencesUtil.putString(this, "colorvn", colorCode);
		colorCode = PreferencesUtil.getString(this, "bgvn", "#002060");
		PreferencesUtil.putString(this, "bgvn", colorCode);
		colorCode = PreferencesUtil.getString(this, "colorvm", "#ff0000");
		PreferencesUtil.putString(this, "colorvm", colorCode);
		colorCode = PreferencesUtil.getString(this, "bgvm", "#ffff99");
		PreferencesUtil.putString(this, "bgvm", colorCode);
	}
}
