package com.solsatra.android.GloftMC4M;

/**
 * A type-128 layout record: a menu or scene controller. The one whose stats[12] is 0 becomes
 * Actor.menu; the others run the script stats[19] names (set up by the loader). It joins the
 * group being loaded when the loader calls Actor.tickGroup.
 */
final class MenuActor extends Actor {

    static Actor create(int type, short[] record) {
        MenuActor actor = new MenuActor();
        actor.configure(type, record);
        Actor.addToPool(actor, -1);
        return actor;
    }
}
