// Plays the HLS playlist of each video of the class HlsjsUtil.className with hls.js, also for videos added to the page later.
// Where the browser plays HLS itself (Safari), the src is left to the video element.
(function() {
  function attach(video) {
    if (video.getAttribute('data-hls-attached')) return;
    video.setAttribute('data-hls-attached', '1');
    var src = video.getAttribute('src');
    if (!src || !window.Hls || !Hls.isSupported()) return;
    video.removeAttribute('src');
    var hls = new Hls();
    hls.loadSource(src);
    hls.attachMedia(video);
  }
  function scan(node) {
    if (node.matches && node.matches('video.${className}')) attach(node);
    if (node.querySelectorAll) node.querySelectorAll('video.${className}').forEach(attach);
  }
  scan(document);
  new MutationObserver(function(mutations) {
    mutations.forEach(function(m) { m.addedNodes.forEach(scan); });
  }).observe(document.body, { childList: true, subtree: true });
})();
