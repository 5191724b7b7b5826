/*
 * Resolves three identifiers (client udid, device id, open udid) against a locally persisted value
 * and an optional parent store. Each getter wraps its key, validity test, equality test, load and
 * store in a ValueAgent and passes it to resolveValue. Without a parent, the caller's value wins
 * if valid, otherwise the stored one, otherwise the original, and the winner is persisted when it
 * changed. With a parent, the chosen value goes to the parent's same getter and the parent's
 * answer is saved locally if it differs. setHandler and setSessionId walk up the parent chain, and
 * subclasses supply storage through loadValue and storeValue.
 */
package fendevia.identity;

import android.os.Handler;
import android.text.TextUtils;

import fendevia.util.IdUtils;

public abstract class IdentityStore {
   /**
    * Next store up the chain; null marks the top, where values are settled locally.
    */
   public IdentityStore parent;
   public Handler handler;

   public final <T> T resolveValue(T targetValue, T originalValue, fendevia.identity.IdentityStore.ValueAgent<T> agent) {
      if(agent == null) {
         throw new IllegalArgumentException("agent == null");
      } else {
         IdentityStore parent = this.parent;
         T store = agent.fetch();
         boolean targetValid = agent.isValid(targetValue);
         boolean storeValid = agent.isValid(store);
         // An invalid target is replaced by the stored value when that one is valid.
         if(!targetValid && storeValid) {
            targetValue = store;
         }

         boolean _originalInvalid;

         if(parent != null) {
            // The parent's answer replaces the local choice; the built-in agents call the parent's
            // matching getter.
            targetValue = agent.merge(targetValue, originalValue, parent);
            // Writes only when the parent's answer differs from what is stored, so an unchanged
            // value costs no store.
            _originalInvalid = agent.isEqual(targetValue, store);
            if(!_originalInvalid) {
               agent.store(targetValue);
            }

            return targetValue;
         } else {
            // when neither value is valid, fall back to the original value
            _originalInvalid = !targetValid && !storeValid;
            if(!_originalInvalid) {
               // Example: target invalid, store "A" gives "A" and no write; target "B", store "A"
               // returns and stores "B"; both invalid with a valid original "C" returns and stores
               // "C".
               originalValue = targetValue;
            }

            // Stores the fallback original when it is valid, or the caller's own valid value when
            // it differs from the stored one.
            if(_originalInvalid && agent.isValid(originalValue) || targetValid && !agent.isEqual(originalValue, store)) {
               agent.store(originalValue);
            }

            return originalValue;
         }
      }
   }

   public void setHandler(Handler handler) {
      // The whole chain gets the handler, parents first.
      if(this.parent != null) {
         this.parent.setHandler(handler);
      }

      this.handler = handler;
   }

   /**
    * The base class only forwards up the chain and keeps nothing at this level.
    */
   public void setSessionId(String sessionId) {
      if(this.parent != null) {
         this.parent.setSessionId(sessionId);
      }

   }

   /**
    * Persisted under "clientudid" and checked with IdUtils.isValidId.
    */
   public String getClientUdid(String targetValue, String originalValue) {
      return this.resolveValue(targetValue, originalValue, new fendevia.identity.IdentityStore.ValueAgent<String>() {
         public String merge(String targetValue, String origin, IdentityStore parent) {
            return parent != null?parent.getClientUdid(targetValue, origin):targetValue;
         }

         public boolean isValid(String value) {
            return IdUtils.isValidId(value);
         }

         public boolean isEqual(String a, String b) {
            return IdUtils.isSame(a, b);
         }

         public String fetch() {
            return IdentityStore.this.loadValue("clientudid");
         }

         public void store(String value) {
            IdentityStore.this.storeValue("clientudid", value);
         }
      });
   }

   /**
    * Here any non-empty string counts as valid, a looser test than for the two udid keys.
    */
   public String getDeviceId(String targetValue, String originalValue) {
      return this.resolveValue(targetValue, originalValue, new fendevia.identity.IdentityStore.ValueAgent<String>() {
         public String merge(String targetValue, String origin, IdentityStore parent) {
            return parent != null?parent.getDeviceId(targetValue, origin):targetValue;
         }

         public boolean isValid(String value) {
            return !TextUtils.isEmpty(value);
         }

         public boolean isEqual(String a, String b) {
            return IdUtils.isSame(a, b);
         }

         public String fetch() {
            return IdentityStore.this.loadValue("device_id");
         }

         public void store(String value) {
            IdentityStore.this.storeValue("device_id", value);
         }
      });
   }

   /**
    * Persisted under "openudid" with the same checks as the client udid.
    */
   public String getOpenUdid(String targetValue, String originalValue) {
      return this.resolveValue(targetValue, originalValue, new fendevia.identity.IdentityStore.ValueAgent<String>() {
         public String merge(String targetValue, String origin, IdentityStore parent) {
            return parent != null?parent.getOpenUdid(targetValue, origin):targetValue;
         }

         public boolean isValid(String value) {
            return IdUtils.isValidId(value);
         }

         public boolean isEqual(String a, String b) {
            return IdUtils.isSame(a, b);
         }

         public String fetch() {
            return IdentityStore.this.loadValue("openudid");
         }

         public void store(String value) {
            IdentityStore.this.storeValue("openudid", value);
         }
      });
   }

   /**
    * Returns whatever the subclass has stored for the key.
    */
   public abstract String loadValue(String key);

   public abstract void storeValue(String key, String value);

   /**
    * Per-identifier strategy that resolveValue drives: fetch and isValid choose a value, merge
    * defers to the parent, and isEqual decides whether store runs.
    */
   public interface ValueAgent<L> {
      L merge(L value, L origin, IdentityStore parent);

      boolean isValid(L value);

      boolean isEqual(L a, L b);

      L fetch();

      void store(L value);
   }
}
