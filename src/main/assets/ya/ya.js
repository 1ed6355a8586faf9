(function () {
  if (window.YA) { return; }
  var seq = 0, callbacks = {};
  function send(service, action, params, callback, sync) {
    var key = '';
    if (typeof callback === 'function') { key = 'cb_' + (++seq); callbacks[key] = callback; }
    var ret = window.prompt(service, JSON.stringify({ action: action, params: params || {}, callbackKey: key, sync: !!sync }));
    try { return ret ? JSON.parse(ret) : null; } catch (e) { return ret; }
  }
  var YA = {
    online: true,
    call: function (service, action, params, callback) { return send(service, action, params, callback, false); },
    callSync: function (service, action, params) { return send(service, action, params, null, true); },
    callH5: function (key, response) {
      var cb = callbacks[key];
      if (cb) { delete callbacks[key]; cb(response); }
    },
    _setStatus: function (online) { YA.online = online; }
  };
  window.YA = YA;
  window._xmJsBridge = { callH5: YA.callH5 };
})();
