// The dialog of MdlCreator.dialog (id dialog_1): the button dialog_button_1 opens it, buttons of class "close" close it.
(function() {
  var dialog = document.getElementById('dialog_1');
  if (!dialog) return;
  if (!dialog.showModal && window.dialogPolyfill) dialogPolyfill.registerDialog(dialog);
  var showButton = document.getElementById('dialog_button_1');
  if (showButton) showButton.addEventListener('click', function() { dialog.showModal(); });
  dialog.querySelectorAll('.close').forEach(function(button) {
    button.addEventListener('click', function() { dialog.close(); });
  });
})();
