/*
 * Keeps one Cooldown per integer key in Player.buffTable, created on first request with remaining
 * -150, so it reports ready.
 */
package unnamed;

public final class Cooldown {
   public long expireTime;
   public int remaining = 0;
   public int index;

   /**
    * Ready whenever remaining is zero or negative.
    */
   public final boolean isReady() {
      if (this.remaining > 0) {
         return false;
      } else {
         return true;
      }
   }

   public static Cooldown getCooldown(int key) {
      Cooldown cooldown;
      if ((cooldown = (Cooldown)Player.buffTable.get("" + key)) == null) {
         (cooldown = new Cooldown()).remaining = -150;
         cooldown.index = 0;
         cooldown.expireTime = GameCanvas.lastTickTime;
         // The key is stored as its decimal string, so later lookups must use the same "" + key
         // form.
         Player.buffTable.put("" + key, cooldown);
      }

      return cooldown;
   }
}
