// Moves to the URL held as the value of the chosen item when the choice changes (WbfNewJsUtil.locationChangeJs fills the selector).
document.querySelectorAll('${selector}').forEach(function(el) {
  el.addEventListener('change', function() {
    if (this.value) location.href = this.value;
  });
});
