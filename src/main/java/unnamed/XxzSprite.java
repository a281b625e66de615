/*
 * Defines a Wisp subclass with its own shared, lazily loaded sheet. reset sets 60 hit points,
 * attack 56, defense 52, exp 13 and given effect 0.
 */
package unnamed;

public final class XxzSprite extends Wisp {
    private static SpriteSheet sheet;

    public XxzSprite(GameScreen game, TileMap tileMap, SpriteManager spriteManager, byte type) {
        super(game, tileMap, spriteManager, type);
        this.kind = 19;
    }

    public final void load() {
        if (sheet == null) {
            sheet = this.loadSheet("/xxz-f.png", "/xxz.bin");
        }

    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }

    }

    public final void reset() {
        this.maxHp = 60;
        this.hp = this.maxHp;
        this.attack = 56;
        this.exp = 13;
        this.defense = 52;
        this.givenEffect = 0;
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }

    public final void resetCooldown() {
        // This sets cooldown2, not cooldown, to 3.
        this.cooldown2 = 3;
    }

    public final void resetCooldown2() {
        // This sets cooldown, not cooldown2, to 6.
        this.cooldown = 6;
    }

    public final void resetWait() {
        // Sets waitTimer back to 1.
        this.waitTimer = 1;
    }
}
