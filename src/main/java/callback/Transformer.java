/*
 * Contract for turning a current value into a new one, guided by options.
 */
package callback;

import options.Options;

public interface Transformer {
  Object apply(Object current, Options options);
}
