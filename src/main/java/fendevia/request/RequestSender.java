/*
 * A RequestCall bundles a network request with its callback and can execute them into a Future;
 * submit also returns a Future.
 */
package fendevia.request;

import anet.channel.request.Request;

import java.util.concurrent.Future;

public interface RequestSender {
   Future submit(fendevia.request.RequestSender.RequestCall call);

   public interface RequestCall {
      Request request();

      RequestCallback getCallback();

      Future execute(Request request, RequestCallback callback);
   }
}
