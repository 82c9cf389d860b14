// The article and event pages load this after their content: a tap on a picture opens the app's
// image viewer (listener.showImage) with all the page's pictures.
(function () {
    var imgs = document.getElementsByTagName('img');
    var urls = [];
    for (var i = 0; i < imgs.length; i++) {
        urls.push(imgs[i].src);
        imgs[i].onclick = function () {
            listener.showImage(urls, this.src);
        };
    }
})();
