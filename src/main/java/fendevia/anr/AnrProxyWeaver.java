/*
 * Empty Lancet weaver class tagged with the UbixAnrProxy group; it declares no hooks.
 */
package fendevia.anr;

import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Weaver;

@Group("UbixAnrProxy")
@Weaver
public class AnrProxyWeaver {
}
