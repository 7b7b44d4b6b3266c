/*
 * Keeps seven static entity lists of Projectile objects, with group helpers that advance, paint
 * and empty them. updateAll advances each entity and drops any whose active flag it then finds
 * set, and paintAll draws only entities without that flag. removeAll sets the flag on every entity
 * as it removes it.
 */
package unnamed;

public final class EntityList extends VectorList {
  public static EntityList playerEntities = new EntityList();

  public static EntityList enemyEntities = new EntityList();

  public static EntityList bulletEntities = new EntityList();

  public static EntityList itemEntities = new EntityList();

  public static EntityList effectEntities = new EntityList();

  public static EntityList uiEntities = new EntityList();

  public static EntityList tempEntities = new EntityList();

  public final void updateAll() {
    // Walking backwards keeps removeAt from shifting entries not yet visited; every element must
    // be a Projectile or the cast throws.
    for (int i = size() - 1; i >= 0; i--) {
      Projectile m1;
      if ((m1 = (Projectile)get(i)) != null) {
        m1.advance();
        if (m1.active)
          removeAt(i);
      }
    }
  }

  /**
   * uiEntities and tempEntities are not advanced here.
   */
  public static void updateGroups() {
    enemyEntities.updateAll();
    playerEntities.updateAll();
    bulletEntities.updateAll();
    itemEntities.updateAll();
    effectEntities.updateAll();
  }

  public final void paintAll(ScaledGraphics g) {
    for (int i = 0; i < size(); i++) {
      Projectile m1;
      if ((m1 = (Projectile)get(i)) != null && !m1.active) {
        int frameCount = m1.frameCount;
        int visible = 0;

        // On the game-world screen only entities with frameCount 0, 1, 2, 3 or 150 are drawn; on
        // any other screen all are drawn.
        if (GameCanvas.currentScreen == GameCanvas.gameWorld) {
          if (frameCount == 0 || frameCount == 2 || frameCount == 1 || frameCount == 3 || frameCount == 150)
            visible = 1;
        } else {
          visible = 1;
        }

        if (visible != 0) {
          ((Projectile)get(i)).paint(g);
        }
      }
    }
  }

  public final void paintAllWithAlpha(ScaledGraphics g, byte alpha) {
    for (int i = 0; i < size(); i++) {
      Projectile m1;
      if ((m1 = (Projectile)get(i)) != null && !m1.active)
        ((Projectile)get(i)).paintWithMode(g, alpha);
    }
  }

  public final void removeAll() {
    for (int i = size() - 1; i >= 0; i--) {
      Projectile m1;
      if ((m1 = (Projectile)get(i)) != null) {
        m1.active = true;
        removeAt(i);
      }
    }
  }

  /**
   * effectEntities, uiEntities and tempEntities are left untouched.
   */
  public static void clearGroups() {
    enemyEntities.removeAll();
    playerEntities.removeAll();
    bulletEntities.removeAll();
    itemEntities.removeAll();
  }

  public static void addPlayerEntity(Projectile m1) {
    enemyEntities.add(m1);
  }

  public static void removeEnemyEntity(Projectile m1) {
    playerEntities.add(m1);
  }

  public static void addBulletEntity(Projectile m1) {
    bulletEntities.add(m1);
  }

  public static void addItemEntity(Projectile m1) {
    itemEntities.add(m1);
  }

  /**
   * Returns the first unpaused item matching both values, or null when none does.
   */
  public static Projectile findEntity(int frameCount, int lastFrame) {
    for (int i2 = 0; i2 < itemEntities.size(); i2++) {
      Projectile m1;
      if ((m1 = (Projectile)itemEntities.get(i2)) != null && 
        !m1.paused && m1.frameCount == frameCount && m1.lastFrame == lastFrame)
        return m1;
    }
    return null;
  }
}
