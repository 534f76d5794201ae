/* Included by every page: applies the reader's settings.
 * updateSetting('fontsize', factor): the text size, factor = (slider + 70) / 100;
 * updateSetting('color' + X or 'bg' + X, '#RRGGBB'): the text or background colour of the elements marked X
 * (vi 經文, vsa and vsb grammar marks, vn 節號, vm 重點). */
function updateSetting(type, value) {
	if (type == 'fontsize') {
		document.body.style.fontSize = (value * 100) + '%';
		return;
	}
	var background = type.indexOf('bg') == 0;
	var marked = document.getElementsByClassName(type.substring(background ? 2 : 5));
	for (var i = 0; i < marked.length; i++) {
		if (background) marked[i].style.backgroundColor = value;
		else marked[i].style.color = value;
	}
}

/* The reader adds JSInterface: take its settings on load */
window.addEventListener('load', function () {
	if (!window.JSInterface) return;
	updateSetting('fontsize', (parseInt(JSInterface.getSetting('fontsize')) + 70) / 100);
	var marks = ['vi', 'vsa', 'vsb', 'vn', 'vm'];
	for (var i = 0; i < marks.length; i++) {
		updateSetting('color' + marks[i], JSInterface.getSetting('color' + marks[i]));
		updateSetting('bg' + marks[i], JSInterface.getSetting('bg' + marks[i]));
	}
});
