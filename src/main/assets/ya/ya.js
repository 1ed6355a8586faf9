/*
 * Bridge between a page and the native hybrid container.
 * A call is window.prompt(service, json). The native side answers the prompt with
 * {"ret": 0, "msg": "...", "data": ...}; an asynchronous result comes later through
 * _xmJsBridge.callH5(key, result) (SDK calls) or YA.callH5(key, result) (plain calls).
 *  - SDK calls: json = {"action", "args", "key", "apiVersion"}, service "oxm_" + module
 *    (checked against the page's authorised api list, see ly.js).
 *  - Plain calls: json = {"cmd", "args", "key"}, service as named (page, localStorage, ui, ...).
 *  - "sync": true asks for the result in the prompt answer itself.
 */
(function (win) {
    if (win.YA && win.YA._loaded) {
        return;
    }
    var version = '1.0.0';
    var seq = 0;
    var callbacks = {};

    function parse(text) {
        if (text === null || text === undefined || text === '') {
            return null;
        }
        try {
            return typeof text === 'string' ? JSON.parse(text) : text;
        } catch (e) {
            return { ret: -1, msg: 'bad answer: ' + text };
        }
    }

    function register(callback) {
        var key = 'cb_' + (++seq) + '_' + new Date().getTime();
        if (typeof callback === 'function') {
            callbacks[key] = callback;
        }
        return key;
    }

    function deliver(key, result) {
        var callback = callbacks[key];
        if (callback) {
            delete callbacks[key];
            callback(parse(result));
        }
    }

    function send(service, body, callback) {
        var answer = parse(win.prompt(service, JSON.stringify(body)));
        if (body.sync || (answer && answer.ret !== 0)) {
            delete callbacks[body.key];
            if (typeof callback === 'function') {
                callback(answer);
            }
        }
        return answer;
    }

    var bridge = {
        version: version,
        invoke: function (module, action, args, callback) {
            return send('oxm_' + module, {
                action: action, args: args || {}, key: register(callback), apiVersion: version
            }, callback);
        },
        invokeSync: function (module, action, args) {
            return send('oxm_' + module, {
                action: action, args: args || {}, key: register(null), apiVersion: version, sync: true
            }, null);
        },
        callH5: deliver
    };

    var ya = {
        _loaded: true,
        version: version,
        ready: false,
        call: function (service, cmd, args, callback) {
            return send(service, { cmd: cmd, args: args || {}, key: register(callback) }, callback);
        },
        callSync: function (service, cmd, args) {
            return send(service, { cmd: cmd, args: args || {}, key: register(null), sync: true }, null);
        },
        callH5: deliver,
        _setStatus: function (ready) {
            ya.ready = !!ready;
        },
        invoke: bridge.invoke,
        invokeSync: bridge.invokeSync
    };

    win._xmJsBridge = bridge;
    win.YA = ya;
})(window);
