/*
 * Keeps a static list of pending map effects that are ticked, drawn and later turned into attacks.
 * spawn adds an effect, and renderAll draws those not yet hidden. activate hides every effect of
 * one type and, the first time, starts an attack at its stored position through
 * GameScreen2.spawnAttackAt. The next resetTimer pass then drops it from the list.
 */
package unnamed;

public final class Effect extends WidgetRenderer {
   private short typeId;
   private short param;
   public int posX;
   private int posY;
   private int depth;
   /**
    * Frame counter advanced by update; once it passes 2000 (on reaching 2001) it wraps back to 0.
    */
   private int age;
   /**
    * 0 means the effect is drawn; activate sets it to 1 for good.
    */
   private byte hidden;
   public static VectorList instances = new VectorList();
   private MapObject sprite;
   /**
    * Set once by activate so the attack starts only once; resetTimer removes effects that have it
    * set.
    */
   private boolean spawned;

   private Effect(short typeId, short param, MapObject sprite, int posX, int posY, int depth) {
      this.typeId = typeId;
      this.param = param;
      this.sprite = sprite;
      this.posX = posX;
      this.posY = posY;
      this.depth = depth;

      this.spawned = false;
      this.hidden = 0;
   }

   public final void update() {
      ++this.age;
      if (age > 2000) {
         age = 0;
      }

   }

   public final void render(ScaledGraphics graphics) {
      if (this.hidden == 0) {
         this.drawRepeatedTile(graphics, this.posX, this.posY, this.depth);
      }

   }

   public static void spawn(short typeId, short param, MapObject sprite, int posX, int posY, int depth) {
      Effect effect = new Effect(typeId, param, sprite, posX, posY, depth);
      instances.add(effect);
   }

   public static void resetTimer() {
      for (int i = 0; i < instances.size(); ++i) {
         Effect effect;
         if ((effect = (Effect) instances.get(i)) != null) {
            effect.update();
            if (effect.spawned) {
               instances.remove(effect);
            }
         }
      }

   }

   public static void renderAll(ScaledGraphics graphics) {
      for (int i = 0; i < instances.size(); ++i) {
         Effect effect;
         if ((effect = (Effect) instances.get(i)) != null) {
            effect.render(graphics);
         }
      }

   }

   public static void activate(short typeId, byte flag) {
      for (int i = 0; i < instances.size(); ++i) {
         Effect effect;
         if ((effect = (Effect) instances.get(i)) != null && effect.typeId == typeId) {
            effect.hidden = 1;
            if (!effect.spawned) {
               effect.spawned = true;
               SkillInfo skillInfo;
               (skillInfo = new SkillInfo(typeId)).level = effect.param;
               VectorList players = new VectorList();

               GameScreen2.spawnAttackAt(typeId, skillInfo, effect.sprite, players, effect.posX, effect.posY, effect.depth);
            }
         }
      }

   }

   public static void clearAll() {
      instances.clear();
   }
}
