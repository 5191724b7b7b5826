// The page side of the SDK's LGJsBridge: send(type, data) posts a message; replies arrive typed
// "__REPLY__<type>" and go to the handler given for that type.
var LG = { handlers: {} };
LG.send = function (type, data, onReply) {
  if (onReply) { LG.handlers['__REPLY__' + type] = onReply; }
  window.LGJsBridge.postMessage(JSON.stringify({ type: type, data: data || {} }));
};
window.LGJsBridgeReceive = function (message) {
  var handler = LG.handlers[message.type];
  if (handler) { handler(message.data || {}); }
};
