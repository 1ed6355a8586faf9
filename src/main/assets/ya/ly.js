/*
 * Authorising a page for the SDK calls of ya.js: YA.config asks the native "common.config"
 * with the page's appId, the api list it wants and, for domains that are not trusted, the
 * signature, timestamp and nonce its server issued. Calls before a successful config are
 * answered with ret 401.
 */
(function (win) {
    var ya = win.YA;
    if (!ya || ya.config) {
        return;
    }
    ya.config = function (options, callback) {
        options = options || {};
        var args = {
            appId: options.appId,
            apiList: options.apiList || [],
            signature: options.signature || '',
            timestamp: options.timestamp || 0,
            nonce: options.nonce || ''
        };
        return ya.invoke('common', 'config', args, function (result) {
            ya.configured = !!(result && result.ret === 0);
            if (typeof callback === 'function') {
                callback(result);
            }
        });
    };
})(window);
