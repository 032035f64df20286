/* Stand-in for the content server's CXJSBridge.js: the page's side of the bridge to the app (androidjsbridge). */
var jsBridge = {
	handlers: {},
	setDevice: function (device) { jsBridge.device = device; },
	on: function (name, handler) { jsBridge.handlers[name] = handler; },
	trigger: function (name, data) { if (jsBridge.handlers[name]) { jsBridge.handlers[name](data); } },
	post: function (name, data) { androidjsbridge.postNotification(name, JSON.stringify(data)); }
};
jsBridge.on('CLIENT_WEB_TEXT_FONT', function (data) { document.body.style.fontSize = data.font + 'px'; });
window.addEventListener('load', function () {
	var images = document.getElementsByTagName('img');
	for (var i = 0; i < images.length; i++) {
		images[i].onclick = function () { location.href = 'imgclick:' + this.src; };
	}
	location.href = 'jsbridge://NotificationReady';
});
