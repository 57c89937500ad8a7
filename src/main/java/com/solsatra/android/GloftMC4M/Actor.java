package com.solsatra.android.GloftMC4M;

/**
 * The common game object. Level records ([u8 n][n shorts], short 0 = type) become actors through
 * addEntity; the player (PlayerEntity), the companion (CharacterAi) and menu actors (MenuActor)
 * extend it. Enemies (kinds 10 and 13), props (15, 45), pickups (20), shots (30), effects (31),
 * path movers (47, 48), platforms (108) and menu items (1 labels, 2 images, 43 buttons) have no
 * class of their own, so their behaviour lives here, chosen by kind. Positions are in 1/256 px;
 * x and y are screen pixels.
 * Pools: 0 gameplay (gameObjects), 1 menus (menuObjects), 2 loading screen, 3 listD.
 */
class Actor {
    /** Kinds whose behaviour this class runs. */
    static final int KIND_LABEL = 1, KIND_COMPANION = 3, KIND_ENEMY = 10, KIND_BRAWLER = 13, KIND_PROP = 15, KIND_PICKUP = 20,
            KIND_SHOT = 30, KIND_EFFECT = 31, KIND_BUTTON = 43, KIND_CRATE = 45, KIND_MOVER = 47,
            KIND_CARRIER = 48, KIND_PLATFORM = 108, KIND_TILE_LAYER = 8000;
    /** Animation frames advance every FRAME_MS of game time. */
    static final int FRAME_MS = 62;
    private static final int POOL_SIZE = 400;

    // ---- registries ----
    static Actor[] objects = new Actor[POOL_SIZE];
    static int objectCount;
    static Actor[] gameObjects = new Actor[POOL_SIZE];
    static int gameObjectCount;
    static Actor[] menuObjects = new Actor[POOL_SIZE];
    static int menuObjectCount;
    private static Actor[] loadList = new Actor[POOL_SIZE];
    private static int loadCount;
    static Actor[] listD = new Actor[POOL_SIZE];
    static int listDCount;
    /** Shots made during a pass; spawnProjectile moves them into pool 0. */
    private static Actor[] newShots = new Actor[64];
    private static int newShotCount;
    /** Speech bubbles queued while drawing; updateEffects draws them on top. */
    private static DialogPanel[] bubbles = new DialogPanel[16];
    private static int bubbleCount;
    /** Group-3 records, in file order. */
    static short[][] templates = new short[64][];

    static PlayerEntity player;
    static MenuActor menu;
    static CharacterAi ally;
    static Actor activeBoss, mainUnit, objectRef, leader, platform, companion, cutsceneActor, overlay, focusNodeB,
            selectedUnit, currentChoice, firstChoice, secondChoice, thirdChoice, hudSprite, canvasFront, spriteBuffer,
            queued, attacker, focusedUnit, currentTarget, dragUnit, selected, farmNode, marker, pendingTarget,
            collidedActor;
    static Actor[] spriteCtl = new Actor[5];
    static Actor[] cellLayers = new Actor[3];
    static Actor[] squadMembers;
    static Waypoint[] squad, squadBackup;
    static DeviceConfig zoomTarget;
    static ScriptPlayer pendingScript;
    static DialogPanel pendingDialog;

    // ---- shared state set by scripts, the player and the screens ----
    static int[] offsets = new int[2];
    static int[] hitBox = new int[8];
    static boolean alwaysActive = true, inputLocked, frozen, paused, dispatching, overlayMode, menuActive, readyFlag,
            effectsOn, resetPending, roundEnded, targetLocked, bossActive, checkpointReached, companionVisible,
            eventTriggered, eventCompleted, eventLocked, alternateView, specialUnlocked, pointActive;
    static int attackMode, ScalePct = 100, jitterScale, difficulty, hitCount, chooseFrame = -1, gameTime, phase,
            savedTargetY, savedCamY, pointX, pointY, selectedIndex, stageIndex, pauseTimer, choiceTimer, fadeTarget,
            routeIndex, frameDelay = 62, queueDelay, drawLevel, pendingDelay = -1, checkpointTimer, alertState,
            idleTimer2, loadMode;
    /** Health-bar frame per fifth of the maximum health (0..5). */
    static int[] frameTable = {0, 1, 2, 3, 4, 5};
    static byte[] routeSteps = {0, 1, 0, 3, 2, 1, 0, 3};
    /** Animations drawn without the shadow ellipse. */
    static short[] blockedTable = {26, 86};
    /**
     * HUD layout (sprite 68), per element: [0] the J2ME key a touch on it presses (0 none; element
     * 0, the pad, presses the direction touched), [2] x, [3] y, [4] [5] the touch size, [6] its
     * sprite-68 animation, whose step k holds in its time the frame of look k (0 normal, 1 pressed).
     * 0 pad, 1 fire, 2 grenade, 3 action, 4 grenade count, 5 and 6 roll left and right, 7 go on,
     * 8 pause, 9-11 the three choices, 12-15 the left, right, down and up arrows, 16 fire and 17
     * swap of the scope and turret views, 18 the choice marker, 19 and 20 the view icons.
     */
    static int[][] uiLayout = {{0, 0, 110, 370, 200, 200, 0}, {'5', 0, 710, 390, 120, 120, 1}, {'*', 0, 590, 420, 90, 90, 2},
            {'0', 0, 710, 260, 90, 90, 3}, {0, 0, 590, 355, 0, 0, 4}, {1009, 0, 590, 300, 90, 90, 5},
            {1010, 0, 590, 300, 90, 90, 6}, {'0', 0, 400, 400, 120, 90, 7}, {-6, 0, 760, 40, 70, 70, 8},
            {'1', 0, 620, 330, 70, 70, 9}, {'2', 0, 700, 330, 70, 70, 10}, {'3', 0, 760, 330, 70, 70, 11},
            {'4', 0, 0, 400, 80, 80, 12}, {'6', 0, 0, 400, 80, 80, 13}, {'8', 0, 360, 0, 80, 80, 14},
            {'2', 0, 360, 0, 80, 80, 15}, {'5', 0, 710, 390, 120, 120, 16}, {'0', 0, 590, 390, 90, 90, 17},
            {0, 0, 710, 390, 0, 0, 18}, {0, 0, 710, 260, 0, 0, 19}, {0, 0, 590, 260, 0, 0, 20}};
    /** Time scale in percent; triggerEvent slows time, resetCooldown restores it. */
    private static int timeScale = 100;
    private static int fadeLevel, fadeStep;
    private static int respawnX = -1, respawnY = -1;

    // ---- instance state ----
    int posX, posY, posZ, velX, velY, velZ, x, y, height, angle, layer = 100, transform, alpha = 100, flashState;
    int kind, id = -1, state, prevState, subState, stateStartTick, actionMode, flags, groupId;
    int animId = -1, frameIndex, frameTime, savedAnim = -1, variant, motionKind, slot, displayMode = 56, renderFlags,
            cellIndex, scale = 65536;
    short[] stats;
    int[] counters = new int[64];
    int[] bounds = new int[4];
    int[] areaBounds = new int[4];
    int[] cellIndices = new int[13];
    int[] origin = new int[2];
    Sprite sprite;
    Actor target, parent, assignee, effectChild, holder, linkedActor, attachment, carrier, contactActor, groundActor,
            grabSource, interactTarget, lift, vehicle;
    Waypoint targetWaypoint, path, walkTarget;
    ScriptPlayer effect;
    DialogPanel owner;
    boolean inCutscene;
    /** Animation: plays left (-1 loops), repeats so far, game time into the step, done flag, frame changed this tick. */
    private int loopsLeft = -1, repeats, animTime;
    private boolean animDone, frameChanged, active = true, removed;
    /** Shot data: damage, the actor that fired it, ticks left, explosive. */
    private int damage, life;
    private Actor shooter;
    private boolean explosive;
    /** Pool the actor is in: -1 none, -2 waiting for the group being loaded. */
    private int pool = -1;
    /** Game time toward the next behaviour tick. */
    private int tickTime;
    /** The menu item text a list label last took, -1 before the first. */
    private int listText = -1;

    // =====================================================================================
    // Creation and registries
    // =====================================================================================

    /**
     * Fills the actor from its level record: [0] type, [1] object id, [2] x and [3] y in pixels, [4]
     * sprite slot, [5] looping animation (-1: the still frame [6]), [8] flags, [9] layer, [10] tint, [11] alpha, [12] flag, [13]
     * subtype, [14] hit points (enemies, props) or list slot (labels), [15] item carried.
     */
    void configure(int templateId, short[] record) {
        kind = templateId;
        stats = record;
        id = stat(1, -1);
        posX = stat(2, 0) << 8;
        posY = stat(3, 0) << 8;
        int slotId = stat(4, -1);
        if (kind >= KIND_TILE_LAYER) {
            // A tile layer of the level (setupStage): [4] is its draw layer.
            layer = slotId;
        } else if (slotId >= 0 && ScreenController.sprites != null && slotId < ScreenController.sprites.length) {
            sprite = ScreenController.sprites[slotId];
        }
        flags = stat(8, 0);
        if (stat(9, 0) > 0) {
            layer = stats[9];
        }
        alpha = stat(11, 100);
        if (this == player || templateId == 6 || templateId == 28) {
            setHealth(PlayerEntity.getMaxHealth() > 0 ? PlayerEntity.getMaxHealth() : PlayerEntity.defaultHp);
        } else {
            setHealth(stat(14, 0) > 0 ? stats[14] : 100);
        }
        switch (kind) {
            case KIND_ENEMY:
            case KIND_BRAWLER:
                flags |= 2048 | 16;
                break;
            case KIND_PROP:
                // Props with hit points are destructible: state 1 while standing, 0 once broken.
                if (isDestructible()) {
                    state = 1;
                    flags |= 2048 | 16;
                }
                break;
            default:
                break;
        }
        if (stat(5, -1) >= 0) {
            setAnim(stats[5], -1);
        }
        updateBounds(2);
        updateBounds(100);
    }

    /** Record short i, or def when the record is shorter. */
    final int stat(int i, int def) {
        return stats != null && i < stats.length ? stats[i] : def;
    }

    /**
     * Creates the actor a level record describes and registers it in the record's group. Type 3 is
     * the companion (CharacterAi, also Actor.ally); every other type is a plain Actor whose
     * kind selects its behaviour.
     */
    static Actor addEntity(int type, int group, short[] record) {
        Actor actor;
        if (type == KIND_COMPANION) {
            actor = CharacterAi.create(type, record);
            ally = (CharacterAi) actor;
            // A companion placed in a level follows the player (counters[9]); opcode 118 changes it.
            actor.counters[9] = 1;
            if (group != 0) {
                moveToPool(actor, group);
            }
            return actor;
        }
        actor = new Actor();
        actor.configure(type, record);
        addToPool(actor, group);
        if (type == KIND_PLATFORM) {
            platform = actor;
        }
        return actor;
    }

    /** A template instance (HUD slots 8000+, scene object 17) in pool 0. */
    static Actor createInstance(int type, short[] record) {
        return addEntity(type, 0, record);
    }

    /** Registers actor in pool group (0 game, 1 menu, 2 loading, 3 list D) and in objects. */
    static void addToPool(Actor actor, int group) {
        if (objectCount < objects.length) {
            objects[objectCount++] = actor;
        }
        actor.pool = -1;
        if (group >= 0) {
            moveToPool(actor, group);
        } else {
            actor.pool = -2;
        }
    }

    private static void moveToPool(Actor actor, int group) {
        if (actor.pool >= 0) {
            removeFrom(actor.pool, actor);
        }
        actor.pool = group;
        switch (group) {
            case 0:
                if (gameObjectCount < gameObjects.length) gameObjects[gameObjectCount++] = actor;
                break;
            case 1:
                if (menuObjectCount < menuObjects.length) menuObjects[menuObjectCount++] = actor;
                break;
            case 2:
                if (loadCount < loadList.length) loadList[loadCount++] = actor;
                break;
            default:
                if (listDCount < listD.length) listD[listDCount++] = actor;
                break;
        }
    }

    private static Actor[] poolList(int group) {
        switch (group) {
            case 0: return gameObjects;
            case 1: return menuObjects;
            case 2: return loadList;
            default: return listD;
        }
    }

    private static int poolCount(int group) {
        switch (group) {
            case 0: return gameObjectCount;
            case 1: return menuObjectCount;
            case 2: return loadCount;
            default: return listDCount;
        }
    }

    private static void setPoolCount(int group, int n) {
        switch (group) {
            case 0: gameObjectCount = n; break;
            case 1: menuObjectCount = n; break;
            case 2: loadCount = n; break;
            default: listDCount = n; break;
        }
    }

    private static void removeFrom(int group, Actor actor) {
        Actor[] list = poolList(group);
        int n = poolCount(group);
        for (int i = 0; i < n; i++) {
            if (list[i] == actor) {
                System.arraycopy(list, i + 1, list, i, n - i - 1);
                list[--n] = null;
                setPoolCount(group, n);
                return;
            }
        }
    }

    /** Drops removed actors from a pool and from objects, keeping the order. */
    private static void compact(int group) {
        Actor[] list = poolList(group);
        int n = poolCount(group);
        int k = 0;
        for (int i = 0; i < n; i++) {
            if (list[i] != null && !list[i].removed) {
                list[k++] = list[i];
            }
        }
        for (int i = k; i < n; i++) {
            list[i] = null;
        }
        setPoolCount(group, k);
        k = 0;
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] != null && !objects[i].removed) {
                objects[k++] = objects[i];
            }
        }
        for (int i = k; i < objectCount; i++) {
            objects[i] = null;
        }
        objectCount = k;
    }

    static void compactGamePool() {
        compact(0);
    }

    /** Drops removed actors from the screen pools (menus, loading screen, list D). */
    static void compactScreenPools() {
        compact(1);
        compact(2);
        compact(3);
    }

    /**
     * Removes every actor of a group (menus are rebuilt this way on each screen). The loading
     * screen (group 2) loads its actors into the menu pool, so clearing it as it ends clears that.
     */
    static void clearGroup(int group) {
        if (group == 2) {
            group = 1;
        }
        Actor[] list = poolList(group);
        int n = poolCount(group);
        for (int i = 0; i < n; i++) {
            if (list[i] != null) {
                list[i].removed = true;
                if (list[i] == attacker) {
                    attacker = null;
                }
            }
        }
        compact(group);
        if (group == 1) {
            attacker = null;
        }
    }

    /** Hides a whole group: script command 0 with two arguments. */
    static void disableGroup(int group) {
        Actor[] list = poolList(group);
        for (int i = poolCount(group) - 1; i >= 0; i--) {
            if (list[i] != player) {
                list[i].stop();
            }
        }
    }

    /**
     * Tears the level down before it is rebuilt or unloaded: the actors of pools 0 and 3, the
     * waypoints, the queues and the special references. The screen pools (menus, loading) stay.
     */
    static void resetGame() {
        for (int i = 0; i < objectCount; i++) {
            if (objects[i].pool == 0 || objects[i].pool == 3 || objects[i].pool < -1) {
                objects[i].removed = true;
            }
        }
        compact(0);
        compact(3);
        newShotCount = 0;
        bubbleCount = 0;
        player = null;
        menu = null;
        ally = null;
        activeBoss = mainUnit = objectRef = leader = platform = companion = cutsceneActor = overlay = focusNodeB = null;
        selectedUnit = currentChoice = firstChoice = secondChoice = thirdChoice = hudSprite = canvasFront = null;
        spriteBuffer = queued = attacker = focusedUnit = currentTarget = dragUnit = selected = collidedActor = null;
        squadMembers = null;
        java.util.Arrays.fill(cellLayers, null);
        java.util.Arrays.fill(spriteCtl, null);
        PlayerEntity.clearQueue();
        Waypoint.clearAll();
        routeIndex = 0;
        resetCooldown();
    }


    /**
     * Level (re)start: clears the shared flags the scripts and the player set, then counts the
     * session for the checkpoint bookkeeping.
     */
    static void resetLevel() {
        attackMode = 0;
        ScalePct = 100;
        jitterScale = 0;
        alwaysActive = true;
        inputLocked = false;
        frozen = false;
        pointActive = false;
        gameTime = 0;
        if (squad == null) {
            squad = new Waypoint[16];
        }
        resetCooldown();
        GameSettings.resetSnapshot();
    }

    /** Links each loaded waypoint to the one its nextId names. */
    static void refreshNodeLinks() {
        for (int i = 0; i < Waypoint.count; i++) {
            Waypoint w = Waypoint.waypoints[i];
            w.linked = w.nextId >= 0 ? Waypoint.findById(w.nextId) : null;
        }
    }

    /**
     * Settles bounds and screen positions of a freshly loaded group; actors made without a group
     * (layout records) join it.
     */
    static void tickGroup(int group) {
        for (int i = 0; i < objectCount; i++) {
            if (objects[i].pool == -2) {
                objects[i].pool = -1;
                moveToPool(objects[i], group);
            }
        }
        Actor[] list = poolList(group);
        for (int i = 0; i < poolCount(group); i++) {
            list[i].updateBounds(2);
            list[i].updateBounds(100);
            list[i].updateScreenPos();
        }
        if (group == 1) {
            updateMenu();
        }
    }

    /** Runs zero-time updates over pool 0 so positions and bounds are current. */
    static void update(int dt) {
        for (int i = 0; i < gameObjectCount; i++) {
            Actor a = gameObjects[i];
            a.updateFrame(dt);
            a.updateBounds(2);
            a.updateBounds(100);
            a.updateScreenPos();
        }
    }

    /** Finds an actor by its object id (record short 1); inactive actors included. */
    static Actor getObject(int objectId) {
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] != null && !objects[i].removed && objects[i].id == objectId) {
                return objects[i];
            }
        }
        return null;
    }

    /** Finds an actor by object id within one pool. */
    static Actor findFirstOf(int group, int objectId) {
        Actor[] list = poolList(group);
        for (int i = 0; i < poolCount(group); i++) {
            if (list[i] != null && !list[i].removed && list[i].id == objectId) {
                return list[i];
            }
        }
        return null;
    }

    // =====================================================================================
    // Per-frame update and drawing
    // =====================================================================================

    /**
     * One tick of a pool: menu navigation for pool 1, then each active actor's logic, its script,
     * its speech bubble and the path it follows. Removed actors are dropped afterwards.
     */
    static void processGroup(int group) {
        if (group == 1) {
            navigateMenu();
        }
        Actor[] list = poolList(group);
        for (int i = 0; i < poolCount(group); i++) {
            Actor a = list[i];
            if (a == null || a.removed || !a.active) {
                continue;
            }
            if (frozen && a != player && group == 0) {
                continue;
            }
            a.runLogic();
            if (a.path != null && a != player && (a.state == 1 || a instanceof CharacterAi)) {
                a.followPathStep();
            }
            if (a.owner != null) {
                a.owner.update();
                if (!a.owner.active) {
                    a.owner = null;
                }
            }
        }
        if (group == 1) {
            updateMenu();
        }
        compact(group);
    }

    /** Moves shots made during the last pass into pool 0. */
    static void spawnProjectile() {
        for (int i = 0; i < newShotCount; i++) {
            addToPool(newShots[i], 0);
            newShots[i] = null;
        }
        newShotCount = 0;
    }

    /** Lets the queued actor in once queueDelay ticks have passed. */
    static void spawnWave() {
        if (queued != null && --queueDelay <= 0) {
            queued.setActive();
            queued = null;
        }
    }

    static void spawnWaves() {
        queueDelay = 0;
        spawnWave();
    }

    /** Runs the pending script one tick while pendingDelay allows it. */
    static void stepScript() {
        if (pendingScript != null) {
            pendingScript.update(GLLib.frameTime);
            if (pendingScript.isFinished()) {
                pendingScript = null;
            }
        }
        if (pendingDelay > 0) {
            pendingDelay--;
        }
    }

    /** The screen fade's per-frame step (startFade). */
    static void onIdleHook() {
        if (fadeStep != 0) {
            fadeLevel += fadeStep;
            if (fadeLevel >= 100 || fadeLevel <= 0) {
                fadeLevel = clamp(fadeLevel, 0, 100);
                fadeStep = 0;
            }
        }
    }

    /** Draws a pool back to front (by layer, then by feet position). */
    static void drawGroup(int group) {
        Actor[] list = poolList(group);
        int n = poolCount(group);
        sortPool(list, n);
        for (int i = 0; i < n; i++) {
            Actor a = list[i];
            if (a != null && !a.removed && a.active && a.displayMode != 0) {
                a.render();
            }
        }
    }

    /** Sorts pool 0 for drawing. */
    static void sortUnits() {
        sortPool(gameObjects, gameObjectCount);
    }

    private static void sortPool(Actor[] list, int n) {
        for (int i = 1; i < n; i++) {
            Actor a = list[i];
            int j = i - 1;
            while (j >= 0 && (list[j].layer > a.layer || list[j].layer == a.layer && list[j].posY > a.posY)) {
                list[j + 1] = list[j];
                j--;
            }
            list[j + 1] = a;
        }
    }

    /**
     * Draws the menu pool. Screens draw the still actors once into the back buffer (animated
     * false) and the animated ones and the focused item every frame (animated true).
     */
    static void paintAll(boolean animated) {
        for (int i = 0; i < menuObjectCount; i++) {
            Actor a = menuObjects[i];
            if (a.active && a.displayMode != 0 && (a.kind != KIND_BUTTON || a.isButtonShown())
                    && (a == attacker || a.getFrameCount() > 1) == animated) {
                a.render();
            }
        }
    }

    /** Clears the bubble queue at the start of a frame. */
    static void clearEffects() {
        bubbleCount = 0;
    }

    /** Draws the queued speech bubbles over the actors. */
    static void updateEffects() {
        for (int i = 0; i < bubbleCount; i++) {
            bubbles[i].draw();
            bubbles[i] = null;
        }
        bubbleCount = 0;
    }

    /** Queues an actor's speech bubble for updateEffects. */
    static void insertSorted(DialogPanel bubble) {
        if (bubble != null && bubbleCount < bubbles.length) {
            bubbles[bubbleCount++] = bubble;
        }
    }

    /** The screen fade (startFade) as a black veil, and the sniper pointer. */
    static void paintForeground(javax.microedition.lcdui.Graphics g) {
        if (fadeLevel > 0) {
            GLLib.setArgbColor((fadeLevel * 255 / 100) << 24);
            GLLib.fillAlphaRect(g, 0, 0, 800, 480);
        }
        if (pointActive) {
            GLLib.setColor(0xFF2020);
            GLLib.drawLine(pointX - 10, pointY, pointX + 10, pointY);
            GLLib.drawLine(pointX, pointY - 10, pointX, pointY + 10);
        }
    }

    /** Restores the full-screen clip after the layered passes. */
    static void restoreViewport() {
        GLLib.setClip(0, 0, 800, 480);
    }

    /** Draws each squad member's and the companion's health over their heads. */
    static void paintUnits(javax.microedition.lcdui.Graphics g) {
        for (int i = 0; i < gameObjectCount; i++) {
            Actor a = gameObjects[i];
            if ((a == ally || a.isSolid()) && !a.isDying() && a.isOnScreen()) {
                a.updateScreenPos();
                GLLib.setColor(0x202020);
                GLLib.fillRect(g, a.x - 15, a.y - 100, 30, 4);
                GLLib.setColor(a == ally ? 0x30C030 : 0xD03030);
                GLLib.fillRect(g, a.x - 15, a.y - 100, 30 * clamp(a.getHealth(), 0, 100) / 100, 4);
            }
        }
    }

    /**
     * The gameplay HUD: health bar, shots in the clip and spare clips, grenades, and the boss
     * bar while one is fighting.
     */
    static void paintHudBars() {
        if (player == null) {
            return;
        }
        int max = PlayerEntity.getMaxHealth() > 0 ? PlayerEntity.getMaxHealth() : 1;
        int hp = clamp(player.getHealth(), 0, max);
        int x = 20, y = 20;
        GLLib.setColor(0x101010);
        GLLib.fillRect(x, y, 204, 16);
        GLLib.setColor(hp * 4 < max ? 0xE02020 : 0x20C040);
        GLLib.fillRect(x + 2, y + 2, 200 * hp / max, 12);
        Sprite font = ScreenController.sprites != null ? ScreenController.sprites[1] : null;
        if (font != null) {
            font.setPalette(0);
            font.drawString(GLLib.graphics, player.counters[54] + "/" + player.counters[55] + "  G" + player.counters[42],
                    x, y + 24, 20);
        }
        if (activeBoss != null && !activeBoss.removed && !activeBoss.isDying()) {
            GLLib.setColor(0x101010);
            GLLib.fillRect(300, 450, 204, 12);
            GLLib.setColor(0xC02020);
            GLLib.fillRect(302, 452, 200 * clamp(activeBoss.getHealth(), 0, activeBoss.stat(14, 100)) / Math.max(1, activeBoss.stat(14, 100)), 8);
        }
    }

    /** Words of the touch buttons (uiLayout rows 0-8) in the plain HUD modes, under their buttons. */
    private static final String[] BUTTON_WORDS = {"Move", "Fire", "Grenade", "Swap", null, "Roll", "Roll", null, "Pause"};

    /** The touch buttons' words; the buttons are drawn over them, see-through (sprite 68). */
    static void paintTouchButtons() {
        Sprite font = ScreenController.sprites != null ? ScreenController.sprites[1] : null;
        if (font == null || ScreenController.hudMode > 4 || player == null) {
            return;
        }
        font.setPalette(0);
        for (int i = 0; i < BUTTON_WORDS.length; i++) {
            if (BUTTON_WORDS[i] != null && i != (player.isFacingLeft() ? 6 : 5)) {
                font.drawString(GLLib.graphics, BUTTON_WORDS[i], uiLayout[i][2], uiLayout[i][3], 3);
            }
        }
    }

    /** Dims the frame under the pause panel. */
    static void paintPauseLayer() {
        if (paused) {
            GLLib.setArgbColor(0x80000000);
            GLLib.fillAlphaRect(GLLib.graphics, 0, 0, 800, 480);
        }
    }

    /** Draws the menu pool over the pause layer. */
    static void paintPauseButtons() {
        if (paused) {
            paintAll(false);
            paintAll(true);
        }
    }

    /** The next loaded records are screen layouts (1) rather than level objects (0). */
    static void setLoadMode(int mode) {
        loadMode = mode;
    }

    // ---- menus (pool 1) ----

    /**
     * The menu item a button (kind 43) stands for: its entry index stats[12], on the page that
     * scrollOffset starts when the list has more items than rows.
     */
    private int buttonItem() {
        return stat(12, 0) + (ScreenController.itemCount > ScreenController.visibleCount ? ScreenController.scrollOffset : 0);
    }

    /** A button shows while its item is listed and not hidden (top bit), unless hidden itself or removed (131072). */
    private boolean isButtonShown() {
        int item = buttonItem();
        return displayMode != 0 && !hasFlag(131072) && item >= 0 && item < ScreenController.itemCount
                && (ScreenController.itemTable[item] & Integer.MIN_VALUE) == 0;
    }

    /** The label of the button at index i of the menu pool: the first label after it, before the next button. */
    private static Actor labelOf(int i) {
        for (int k = i + 1; k < menuObjectCount && menuObjects[k].kind != KIND_BUTTON; k++) {
            if (menuObjects[k].kind == KIND_LABEL) {
                return menuObjects[k];
            }
        }
        return null;
    }

    /**
     * Up and down move the selection over the items when the screen does not page them itself
     * (six items or fewer); items hidden by the top bit of itemTable are skipped.
     */
    private static void navigateMenu() {
        int n = ScreenController.itemCount;
        if (n <= 0 || n > 6) {
            return;
        }
        int dir = ScreenController.isPrimaryFlagSet(1028) ? -1 : ScreenController.isPrimaryFlagSet(2304) ? 1 : 0;
        if (dir == 0) {
            return;
        }
        int sel = ScreenController.selectedIndex;
        for (int tries = 0; tries < n; tries++) {
            sel = sel + dir < 0 ? n - 1 : sel + dir >= n ? 0 : sel + dir;
            if ((ScreenController.itemTable[sel] & Integer.MIN_VALUE) == 0) {
                break;
            }
        }
        if (sel != ScreenController.selectedIndex) {
            ScreenController.selectedIndex = sel;
            ScreenController.needsRedraw = true;
            ScreenController.playSound(35);
        }
    }

    /**
     * Each button's label shows and hides with it and, when it takes the item's text (stats[14]),
     * takes it again when the item changes (a scroll, an item removed); the label of the selected
     * item is the focused actor.
     */
    private static void updateMenu() {
        Actor focus = null;
        for (int i = 0; i < menuObjectCount; i++) {
            Actor label = menuObjects[i].kind == KIND_BUTTON ? labelOf(i) : null;
            if (label == null) {
                continue;
            }
            int item = menuObjects[i].buttonItem();
            boolean shown = menuObjects[i].isButtonShown();
            label.displayMode = shown ? 56 : 0;
            int text = shown ? ScreenController.itemTable[item] & 0xFFFFFFF : -1;
            if (shown && label.stat(14, 0) > 0 && label.listText != text) {
                label.listText = text;
                label.stats[11] = (short) text;
            }
            if (shown && item == ScreenController.selectedIndex) {
                focus = label;
            }
        }
        attacker = focus;
    }

    /**
     * The menu actor a touch at (x, y) falls on, its rectangle (record width [7] and height [8]
     * around its place) and the key it presses into zone: a shown button presses fire and
     * selects its item; another actor presses the key of its record [15]. Null for none.
     */
    static Actor touchMenu(int x, int y, int[] zone) {
        for (int i = menuObjectCount - 1; i >= 0; i--) {
            Actor a = menuObjects[i];
            int w = a.stat(7, 0), h = a.stat(8, 0);
            int key = a.kind == KIND_BUTTON ? (a.isButtonShown() ? -5 : 0) : a.stat(15, 0);
            if (key != 0 && a.displayMode != 0 && Math.abs(x - a.x) * 2 < w && Math.abs(y - a.y) * 2 < h) {
                zone[0] = a.x - w / 2;
                zone[1] = a.y - h / 2;
                zone[2] = w;
                zone[3] = h;
                zone[4] = key;
                if (a.kind == KIND_BUTTON && ScreenController.selectedIndex != a.buttonItem()) {
                    ScreenController.selectedIndex = a.buttonItem();
                    ScreenController.needsRedraw = true;
                    updateMenu();
                }
                return a;
            }
        }
        return null;
    }

    /**
     * Draws a label's text: text, or the string stats[11] names. Palette stats[12] (0 enabled, 6
     * disabled) plus paletteShift, palette 1 while focused.
     */
    final void drawLabel(javax.microedition.lcdui.Graphics g, int paletteShift, String text) {
        if (text == null) {
            if (stat(11, -1) < 0) {
                return;
            }
            text = ScreenController.getLabel(stats[11]);
        }
        Sprite font = ScreenController.sprites != null ? ScreenController.sprites[1] : null;
        if (font == null || text == null) {
            return;
        }
        int palette = stat(12, 0) > 0 ? stats[12] : this == attacker ? 1 : 0;
        font.setPalette(palette + Math.max(0, paletteShift));
        font.drawString(g, text, stat(2, 0) + (stat(8, 0) == 7 ? 100 : 0), stat(3, 0), stat(8, 0) == 7 ? 10 : 3);
    }

    /** Moves a slider's knob (sound options) to x = n; s is the slot it keeps. */
    final void applySlot(int n, int s) {
        slot = s;
        posX = n << 8;
        x = n;
    }

    // =====================================================================================
    // Animation
    // =====================================================================================

    /**
     * Sets the animation: mode 1 plays it once, n > 1 plays it n times, 0 or -1 loops. The same
     * animation is not restarted while it still plays. A negative anim restarts the current one.
     */
    void setAnim(int anim, int mode) {
        if (anim < 0) {
            anim = animId;
        } else if (anim == animId && !animDone && (mode <= 0) == (loopsLeft <= 0)) {
            return;
        }
        animId = anim;
        frameIndex = 0;
        animTime = 0;
        loopsLeft = mode > 0 ? mode : -1;
        repeats = 0;
        animDone = false;
        frameChanged = true;
    }

    /** Advances the animation by dt ms of game time. */
    final void updateFrame(int dt) {
        frameChanged = false;
        int count = getFrameCount();
        if (count <= 0 || animDone && loopsLeft > 0) {
            return;
        }
        if (animDone) {
            animDone = false;
        }
        animTime += dt;
        while (animTime >= FRAME_MS) {
            animTime -= FRAME_MS;
            if (frameIndex + 1 < count) {
                frameIndex++;
                frameChanged = true;
            } else if (loopsLeft > 1 || loopsLeft < 0) {
                if (loopsLeft > 1) {
                    loopsLeft--;
                }
                repeats++;
                frameIndex = 0;
                frameChanged = true;
                animDone = loopsLeft < 0;
            } else {
                animDone = true;
                animTime = 0;
                return;
            }
        }
    }

    final boolean isAnimDone() {
        return animDone || getFrameCount() <= 0;
    }

    final int getFrameCount() {
        return sprite != null && animId >= 0 ? sprite.getAnimLength(animId) : 0;
    }

    final int getCurrentFrame() {
        return frameIndex;
    }

    final int getAnimId() {
        return animId;
    }

    final int getRepeatCount() {
        return repeats;
    }

    final void setFrameIndex(int i) {
        int count = getFrameCount();
        frameIndex = count > 0 ? clamp(i, 0, count - 1) : 0;
        animTime = 0;
        frameChanged = true;
    }

    /** The sprite frame of the current animation step; without an animation, the still frame [6]. */
    final int getDrawFrame() {
        if (sprite == null) {
            return -1;
        }
        return animId >= 0 && getFrameCount() > 0 ? sprite.frameAt(animId, frameIndex) : stat(6, -1);
    }

    /** Transform flags for drawing: bit 1 mirrors when facing left. */
    final int getDrawFlags() {
        return (isFacingLeft() ? 1 : 0) ^ (transform & 1);
    }

    final int getDrawLayer() {
        return layer;
    }

    /**
     * True when frame carries link point; Actor.offsets then holds its offset in 1/256 px,
     * mirrored for actors facing left.
     */
    final boolean checkHit(int point, int frame) {
        if (sprite == null || frame < 0 || sprite.findFrameLink(frame, point, offsets) == null) {
            return false;
        }
        offsets[0] = GLLib.toFixed(isFacingLeft() ? -offsets[0] : offsets[0]);
        offsets[1] = GLLib.toFixed(offsets[1]);
        return true;
    }

    /** True on the tick the current frame was entered when it carries link point (0 fire, 1 shell). */
    final boolean canDrop(int point) {
        return frameChanged && checkHit(point, getDrawFrame());
    }

    /** True when the current frame's value k is set (a mirrored pose). */
    final boolean canFlip(int k) {
        int frame = getDrawFrame();
        return frame >= 0 && sprite.getFrameValue(frame, k) > 0;
    }

    /** Plays the actor's own animation, no tile or logic work. */
    final void drawSprite() {
        int frame = getDrawFrame();
        if (frame >= 0) {
            sprite.paintFrame(GLLib.graphics, frame, x, y, getDrawFlags());
        }
    }

    /** Root motion: subclasses with animation-driven moves turn frame offsets into velocity. */
    public void updateScreenDelta() {
    }

    /**
     * Reads the tile codes around the actor for the motion it is about to make (the velocity it
     * has, whether it walks or is pushed). Returns the tile code under its feet, or -1 outside the
     * map.
     */
    static int updateMovement(boolean moving, Actor actor) {
        actor.updateCells();
        int cell = actor.cellIndices[8];
        return cell <= 0 ? -1 : cell;
    }

    /** Shadow ellipse under the feet. */
    void paint() {
        GLLib.setColor(0x202020);
        GLLib.fillArc(GLLib.graphics, x - 24, y - 8, 48, 16, 0, 360);
    }

    /** Index of the first of actors whose animation is anim, or -1. */
    static int cellLookup(int anim, Actor[] actors) {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && actors[i].animId == anim) {
                return i;
            }
        }
        return -1;
    }

    static int indexOfShort(int v, short[] table) {
        if (table != null) {
            for (int i = 0; i < table.length; i++) {
                if (table[i] == v) {
                    return i;
                }
            }
        }
        return -1;
    }

    // =====================================================================================
    // Flags and facing
    // =====================================================================================

    final void setFlags(int bits) {
        flags |= bits;
    }

    final void clearFlags(int bits) {
        flags &= ~bits;
    }

    final boolean hasFlag(int bits) {
        return (flags & bits) != 0;
    }

    static boolean hasFlag(int value, int bits) {
        return (value & bits) != 0;
    }

    /** Flag 4096 makes target searches pick interactive objects instead of enemies. */
    final void toggleFlagB() {
        flags ^= 4096;
    }

    final boolean isFacingLeft() {
        return (flags & 1) != 0;
    }

    final void setFacing(boolean left) {
        if (left) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
    }

    final void faceLeft() {
        flags |= 1;
    }

    final void faceRight() {
        flags &= ~1;
    }

    final void faceTowardX(int tx) {
        if (tx != posX) {
            setFacing(tx < posX);
        }
    }

    /** Faces (tx, ty) and keeps the angle to it. */
    final void lookAt(int tx, int ty) {
        faceTowardX(tx);
        angle = GLLib.angle(tx - posX, ty - posY);
    }

    /** Turns a carried or mounted actor toward other, its angle limited to arc around facing. */
    final void faceTarget(Actor other, int arc) {
        lookAt(other.posX, other.posY);
    }

    // =====================================================================================
    // Screen position and bounds
    // =====================================================================================

    /** World to screen x; v in 1/256 px when fixed, else in px. */
    final int toViewX(int v, boolean fixed) {
        return fixed ? (v - ScreenController.cameraX) >> 8 : v - (ScreenController.cameraX >> 8);
    }

    final int toViewY(int v, boolean fixed) {
        return fixed ? (v - ScreenController.cameraY) >> 8 : v - (ScreenController.cameraY >> 8);
    }

    final void updateScreenPos() {
        x = toViewX(posX, true);
        y = toViewY(posY, true);
    }

    final void setScreenPos(int sx, int sy) {
        x = sx;
        y = sy;
    }

    final boolean isOnScreen() {
        updateScreenPos();
        return x > -100 && x < 900 && y > -100 && y < 620;
    }

    /**
     * which 2 (and 0, 99): bounds, the drawn box from the current frame's size with the feet at
     * (posX, posY); 100 (and 1): areaBounds, the feet box used for collisions.
     */
    final void updateBounds(int which) {
        if (which == 100 || which == 1) {
            int w = Math.max(8, (bounds[2] - bounds[0]) * 3 / 5) >> 1;
            areaBounds[0] = posX - w;
            areaBounds[2] = posX + w;
            areaBounds[1] = posY - 5120;
            areaBounds[3] = posY;
            return;
        }
        int frame = getDrawFrame();
        int w = 40, h = 80;
        if (frame >= 0) {
            w = Math.max(8, sprite.getFrameWidth(frame));
            h = Math.max(8, sprite.getFrameHeight(frame));
        }
        bounds[0] = posX - (w << 7);
        bounds[2] = posX + (w << 7);
        bounds[1] = posY - (h << 8);
        bounds[3] = posY;
    }

    /**
     * Reads the tile codes around the feet into cellIndices: 0 left, 1 up, 2 right, 3 down, 4 up-left,
     * 5 up-right, 6 down-right, 7 down-left, 8 centre, then two cells away 9 up, 10 left, 11 right,
     * 12 down (40 px cells). The sides are probed where this tick's velocity would take them.
     */
    final void updateCells() {
        if (ScreenController.mapInfo == null) {
            // A level without a map (the lane stages) is floor everywhere.
            java.util.Arrays.fill(cellIndices, 1);
            return;
        }
        int cx = posX >> 8, cy = (posY >> 8) - 1;
        int l = ((areaBounds[0] + Math.min(velX, 0)) >> 8) - 1, r = ((areaBounds[2] + Math.max(velX, 0)) >> 8) + 1;
        int t = ((areaBounds[1] + Math.min(velY, 0)) >> 8) - 1, b = ((areaBounds[3] + Math.max(velY, 0)) >> 8) + 1;
        cellIndices[0] = ScreenController.getTileValue(l, cy);
        cellIndices[1] = ScreenController.getTileValue(cx, t);
        cellIndices[2] = ScreenController.getTileValue(r, cy);
        cellIndices[3] = ScreenController.getTileValue(cx, b);
        cellIndices[4] = ScreenController.getTileValue(l, t);
        cellIndices[5] = ScreenController.getTileValue(r, t);
        cellIndices[6] = ScreenController.getTileValue(r, b);
        cellIndices[7] = ScreenController.getTileValue(l, b);
        cellIndices[8] = ScreenController.getTileValue(cx, cy);
        cellIndices[9] = ScreenController.getTileValue(cx, t - 40);
        cellIndices[10] = ScreenController.getTileValue(l - 40, cy);
        cellIndices[11] = ScreenController.getTileValue(r + 40, cy);
        cellIndices[12] = ScreenController.getTileValue(cx, b + 40);
    }

    /**
     * Tile codes: 0 outside the map; per group of nine, code 9k+1 floor, 9k+2 ledge (step frame),
     * 9k+6 wall, 9k+7/8/9 slopes and stairs. Turn cells are the map edge: actors turn back there.
     */
    static boolean isTurnState(int cell) {
        return cell <= 0;
    }

    static boolean isStepFrame(int cell) {
        return cell > 0 && (cell - 1) % 9 == 1;
    }

    /** Blocking: the map edge, walls and the slope codes (direction 0 left, 1 up, 2 right, 3 down). */
    boolean canMove(int direction) {
        int c = cellIndices[direction];
        return !isTurnState(c) && (c - 6) % 9 != 0 && c != 7 && c != 8 && c != 9 && c != 16 && c != 17 && c != 18;
    }

    // =====================================================================================
    // Motion
    // =====================================================================================

    /** Applies the velocity, scaled by ScalePct when it is set. */
    final void move() {
        posX += velX;
        posY += velY;
        posZ += velZ;
        if (effectChild != null && effectChild.parent == this) {
            effectChild.posX += velX;
            effectChild.posY += velY;
        }
    }

    final void setVelocity(int vx, int vy) {
        velX = vx;
        velY = vy;
    }

    final void resetVelocity() {
        velX = 0;
        velY = 0;
    }

    /** Stops any steering for this tick. */
    final void resetTicks() {
        resetVelocity();
    }

    /** Stops following the focus actor and drops the path. */
    final void resetFollow() {
        resetTicks();
        clearPath();
    }

    /** Moves one step of step units toward (tx, ty); true once on it. */
    final boolean moveTowards(int tx, int ty, int step) {
        int dx = tx - posX, dy = ty - posY;
        int dist = distance(posX, posY, tx, ty) << 8;
        if (dist <= step) {
            posX = tx;
            posY = ty;
            return true;
        }
        faceTowardX(tx);
        posX += (int) ((long) dx * step / dist);
        posY += (int) ((long) dy * step / dist);
        return false;
    }

    /** Steers toward (tx, ty) at walking speed (4 px per tick): sets facing and velocity. */
    final void steerTowards(int tx, int ty) {
        faceTowardX(tx);
        int a = GLLib.angle(tx - posX, ty - posY);
        velX = GLLib.cos(a) * 1024 >> 8;
        velY = GLLib.sin(a) * 1024 >> 8;
    }

    /**
     * Builds path as a chain of waypoints from (x1, y1) to (x2, y2). A blocked straight line
     * detours through the loaded waypoint seen from both ends that makes the shortest way.
     */
    final void findPath(int x1, int y1, int x2, int y2) {
        clearPath();
        Waypoint start = new Waypoint(x1, y1);
        Waypoint end = new Waypoint(x2, y2);
        start.linked = end;
        if (lineBlocked(x1, y1, x2, y2)) {
            Waypoint best = null;
            int bestDist = Integer.MAX_VALUE;
            for (int i = 0; i < Waypoint.count; i++) {
                Waypoint w = Waypoint.waypoints[i];
                if (!lineBlocked(x1, y1, w.posX, w.posY) && !lineBlocked(w.posX, w.posY, x2, y2)) {
                    int d = distance(x1, y1, w.posX, w.posY) + distance(w.posX, w.posY, x2, y2);
                    if (d < bestDist) {
                        bestDist = d;
                        best = w;
                    }
                }
            }
            if (best != null) {
                Waypoint via = new Waypoint(best.posX, best.posY);
                via.linked = end;
                start.linked = via;
            }
        }
        path = start;
    }

    /** Starts following a chain of level waypoints from marker. */
    final void followPath(Waypoint marker) {
        clearPath();
        if (marker != null) {
            path = new Waypoint(posX, posY);
            path.linked = marker;
            state = 1;
        }
    }

    final void clearPath() {
        path = null;
        clearFlags(2048 & ~defaultFlags());
    }

    private int defaultFlags() {
        return isSolid() || isDestructible() ? 2048 : 0;
    }

    /**
     * One step along path at the node's speed (speedA, default 4 px). Reaching a level waypoint
     * runs its script; the end of the chain sets flag 2048.
     */
    final void followPathStep() {
        Waypoint next = path.linked;
        if (next == null) {
            path = null;
            setFlags(2048);
            return;
        }
        int speed = next.speedA > 0 ? next.speedA << 8 : 1024;
        if (moveTowards(next.posX, next.posY, speed)) {
            if (next.effectType > 0 && !(this instanceof CharacterAi)) {
                int index = ScriptPlayer.findScriptIndex(next.effectType);
                if (index >= 0) {
                    effect = new ScriptPlayer();
                    effect.start(index, this);
                    effect.resetState();
                }
            }
            path = next;
            if (path.linked == null) {
                path = null;
                setFlags(2048);
                if (state == 1 && (kind == KIND_MOVER || kind == KIND_CARRIER)) {
                    state = 0;
                }
            }
        }
        updateBounds(2);
        updateBounds(100);
    }

    /** True when a wall tile lies on the straight line between two points (1/256 px). */
    static boolean lineBlocked(int x1, int y1, int x2, int y2) {
        int steps = Math.max(1, distance(x1, y1, x2, y2) / 20);
        for (int i = 1; i < steps; i++) {
            int c = ScreenController.getTileValue((x1 + (int) ((long) (x2 - x1) * i / steps)) >> 8,
                    (y1 + (int) ((long) (y2 - y1) * i / steps)) >> 8);
            if (c > 0 && (c - 6) % 9 == 0) {
                return true;
            }
        }
        return false;
    }

    /** True when a wall stands within ten steps of (dx, dy) px from (px, py) px. */
    final boolean isBlockedBy(int px, int py, int dx, int dy) {
        for (int i = 1; i <= 10; i++) {
            int c = ScreenController.getTileValue(px + dx * i, py + dy * i);
            if (c > 0 && (c - 6) % 9 == 0) {
                return true;
            }
        }
        return false;
    }

    /** True when the line of fire to the target is blocked by a wall. */
    boolean isPathBlocked() {
        return target != null && lineBlocked(posX, posY - getRange(), target.posX, target.posY - target.getRange());
    }

    final boolean canReach(Actor other) {
        return other != null && !lineBlocked(posX, posY - getRange(), other.posX, other.posY - other.getRange());
    }

    /** Aim height above the feet, in 1/256 px. */
    int getRange() {
        return 16896;
    }

    /** The part of getRange below the sprite's origin. */
    final int getOffsetY() {
        return -getRange() >> 2;
    }

    final boolean isInRange(int tx, int ty, int r) {
        return Math.abs(posX - tx) <= r && Math.abs(posY - ty) <= r;
    }

    /** True while other's feet box overlaps this actor's area. */
    final boolean isInRangeOf(Actor other) {
        updateBounds(2);
        other.updateBounds(100);
        return rectsOverlap(bounds, other.areaBounds);
    }

    /** Within 120 px of the player: the HUD shows the action button for it. */
    final boolean isNearHero() {
        return player != null && distance(posX, posY, player.posX, player.posY) <= 120;
    }

    /** A target is close (within 200 px). */
    final boolean hasNearbyTarget() {
        return target != null && distance(posX, posY, target.posX, target.posY) <= 200;
    }

    /** Standing on the ground. */
    final boolean isReadyForAction() {
        return height == 0;
    }

    /** Facing side tested by wander points: within 120 px ahead and 120 px up or down. */
    public boolean handleTouch(int tx, int ty) {
        return Math.abs(tx - posX) <= 30720 && Math.abs(ty - posY) <= 30720;
    }

    /** Lines the members up behind this actor, 50 px apart, facing the same way. */
    final void groupFormation(Actor[] members) {
        for (int i = 0; members != null && i < members.length; i++) {
            if (members[i] != null) {
                members[i].setFacing(isFacingLeft());
                members[i].moveTowards(posX + (isFacingLeft() ? 1 : -1) * (i + 1) * 12800, posY, 2048);
            }
        }
    }

    /** Shifts the feet box half its width to one side (covers, ledges). */
    final void nudgeSide(boolean left) {
        int w = (areaBounds[2] - areaBounds[0]) >> 1;
        posX += left ? -w : w;
        updateBounds(100);
    }

    /** A towed body follows: its draw box catches up with its position. */
    final void advanceBoxA() {
        updateBounds(2);
    }

    final void advanceBoxB() {
        updateBounds(100);
    }

    /** Puts the actor back where its record placed it. */
    final void resetPosition() {
        posX = stat(2, 0) << 8;
        posY = stat(3, 0) << 8;
        height = 0;
        resetVelocity();
        updateBounds(2);
        updateBounds(100);
    }

    /**
     * Tests a sideways shift by (dx, dy) against the walls. Returns 0..4, the free distance in
     * quarters of the shift, and leaves the shift to apply in GLLib.zoneShiftX; -1 when fully blocked.
     */
    final int checkZone(int dx, int dy, int alphaValue, boolean stopAtWall) {
        for (int q = 4; q > 0; q--) {
            int c = ScreenController.getTileValue((posX + dx * q / 4) >> 8, ((posY + dy * q / 4) >> 8) - 1);
            if (!(c > 0 && (c - 6) % 9 == 0) || !stopAtWall) {
                GLLib.zoneShiftX = dx * q / 4;
                return q;
            }
        }
        GLLib.zoneShiftX = 0;
        return -1;
    }

    // =====================================================================================
    // Collisions, targets and geometry
    // =====================================================================================

    /**
     * Tests box (moved by the actor's velocity) against the other actors. Returns 0 when a solid
     * prop or crate blocks the move, 3 when touching a pickup or a carrier, -1 when nothing is hit;
     * collidedActor is the actor hit.
     */
    static int checkCollision(int[] box, Actor actor) {
        collidedActor = null;
        int l = box[0] + actor.velX, t = box[1] + actor.velY, r = box[2] + actor.velX, b = box[3] + actor.velY;
        for (int i = 0; i < gameObjectCount; i++) {
            Actor o = gameObjects[i];
            if (o == actor || o.removed || !o.active || o == actor.parent || o.kind == KIND_SHOT || o.kind == KIND_EFFECT) {
                continue;
            }
            int[] ob = o.areaBounds;
            if (l >= ob[2] || r <= ob[0] || t >= ob[3] || b <= ob[1]) {
                continue;
            }
            switch (o.kind) {
                case KIND_PICKUP:
                case KIND_CARRIER:
                    collidedActor = o;
                    return 3;
                case KIND_PROP:
                case KIND_CRATE:
                    if (o.isDestructible() && o.state == 0 || o.isGate() && o.state == 1) {
                        break;
                    }
                    // Already overlapping: let the actor walk out.
                    if (rectsOverlap(box, ob)) {
                        break;
                    }
                    collidedActor = o;
                    return 0;
                default:
                    break;
            }
        }
        return -1;
    }

    /** Keeps the player out of solid props: pushes it back along its last step. */
    static void checkPlayerCollision(Actor actor) {
        actor.updateBounds(100);
        if (checkCollision(actor.areaBounds, actor) == 0) {
            actor.resetVelocity();
        }
    }

    /**
     * Nearest living target of self with flag 2048: enemies for the player and its side, the
     * player or its companion for enemies. maxDist in px (-1 any), onScreen keeps to the visible
     * actors, solidOnly to characters. With flag 4096 on self, interactive objects are found.
     */
    static Actor searchClosestTarget(Actor self, int maxDist, boolean onScreen, boolean solidOnly) {
        Actor best = null;
        int bestDist = Integer.MAX_VALUE;
        boolean friendly = self.isFriendly();
        for (int i = 0; i < gameObjectCount; i++) {
            Actor o = gameObjects[i];
            if (o == self || o.removed || !o.active || !o.hasFlag(2048) || o.hasFlag(131072) || o.isDying()) {
                continue;
            }
            if (self.hasFlag(4096) ? o.isSolid() : friendly == o.isFriendly()) {
                continue;
            }
            if (solidOnly && !o.isSolid() || onScreen && !o.isOnScreen()) {
                continue;
            }
            int d = distance(self.posX, self.posY, o.posX, o.posY);
            if (maxDist >= 0 && d > maxDist) {
                continue;
            }
            // Targets ahead count as nearer.
            if ((o.posX < self.posX) != self.isFacingLeft()) {
                d += 400;
            }
            if (d < bestDist) {
                bestDist = d;
                best = o;
            }
        }
        return best;
    }

    /** The player's automatic target: the nearest enemy within 800 px. */
    static Actor findTarget(Actor self, boolean onScreen) {
        return searchClosestTarget(self, 800, onScreen, false);
    }

    /** Targets the companion leaves alone: never shot at, or already falling. */
    static boolean isIgnoredTarget(Actor a) {
        return a.hasFlag(16384) || a.isDying() || !a.hasFlag(2048);
    }

    /** The player, the companion and squad members are on one side; everything else on the other. */
    final boolean isFriendly() {
        return this == player || this instanceof CharacterAi || kind == 6 || kind == 28
                || (shooter != null && shooter.isFriendly());
    }

    static boolean rectsOverlap(int[] a, int[] b) {
        return a[0] < b[2] && a[2] > b[0] && a[1] < b[3] && a[3] > b[1];
    }

    /** a lies wholly inside b. */
    static boolean isInside(int[] a, int[] b) {
        return a[0] >= b[0] && a[2] <= b[2] && a[1] >= b[1] && a[3] <= b[3];
    }

    static boolean containsPoint(int px, int py, int[] box) {
        return px >= box[0] && px <= box[2] && py >= box[1] && py <= box[3];
    }

    static boolean overlapsRect(int px, int py, int[] box) {
        return px > box[0] && px < box[2] && py > box[1] && py < box[3];
    }

    /** x in [l, r] and y in [t, b]. */
    static boolean inBothRanges(int px, int py, int l, int t, int r, int b) {
        return px >= l && px <= r && py >= t && py <= b;
    }

    /** Point in the quad v (four x,y corners, in order). */
    static boolean pointInPolygon(int px, int py, int[] v) {
        boolean in = false;
        for (int i = 0, j = 3; i < 4; j = i++) {
            int xi = v[i * 2], yi = v[i * 2 + 1], xj = v[j * 2], yj = v[j * 2 + 1];
            if ((yi > py) != (yj > py) && px < (long) (xj - xi) * (py - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    /** Distance in px between two points in 1/256 px. */
    static int distance(int x1, int y1, int x2, int y2) {
        long dx = (x2 - x1) >> 8, dy = (y2 - y1) >> 8;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** Fall step for the next tick: grows with the time fallen, at most max. */
    static int cellDistance(Actor a, int max) {
        return Math.min(max, 1280 + Math.abs(a.height) / 4);
    }

    // =====================================================================================
    // Health, damage, death
    // =====================================================================================

    /** Health is kept encoded in groupId (ScreenController.rotateLeft). */
    final int getHealth() {
        return ScreenController.rotateRight(groupId);
    }

    final void setHealth(int h) {
        groupId = ScreenController.rotateLeft(h);
    }

    final void addHealth(int h) {
        setHealth(getHealth() + h);
    }

    /** Takes damage off the health; at zero an enemy or destructible prop starts to die. */
    final void takeDamage(int amount) {
        if (amount <= 0 || isDying()) {
            return;
        }
        setHealth(getHealth() - amount);
        if (getHealth() <= 0 && this != player) {
            setHealth(0);
            if (isSolid() || isDestructible() || kind == KIND_PLATFORM) {
                die();
            }
        }
    }

    /**
     * A hit from a shot or a blow. Enemies turn on the attacker, flinch and raise the alert;
     * the player and the companion handle hits in their own classes.
     */
    void takeHit(int amount, Actor attacker) {
        if (isDying()) {
            return;
        }
        if (this instanceof CharacterAi) {
            counters[2] -= amount;
            return;
        }
        takeDamage(amount);
        if (isSolid() && !isDying()) {
            if (attacker != null) {
                target = attacker;
                faceTowardX(attacker.posX);
            }
            attackMode = Math.max(attackMode, 1);
            setAnim(86, 1);
            changeAction(5);
        }
    }

    /** Starts dying: the death animation, no longer a target, and what it carries is dropped. */
    private void die() {
        clearFlags(2048 | 16);
        holder = null;
        if (isDestructible()) {
            state = 0;
            setAnim(stat(7, 1) > 0 ? stat(7, 1) : 1, 1);
            ScreenController.playSound(27);
        } else {
            if (animId != 36 && animId != 157 && animId != 158 && animId != 159) {
                setAnim(26, 1);
            }
            // Enemies brought down count for the level's grade.
            GameSettings.enemiesDowned++;
            changeAction(3);
            ScreenController.playSound(21);
        }
        dropItem();
        if (this == activeBoss) {
            activeBoss = null;
        }
        if (effect != null) {
            effect.stop();
            effect = null;
        }
    }

    /** Leaves the carried item (stats[15], -1 none) as a pickup where the actor stands. */
    private void dropItem() {
        int item = stat(15, -1);
        if (item < 0) {
            return;
        }
        Actor pickup = new Actor();
        pickup.configure(KIND_PICKUP, new short[] {KIND_PICKUP, -1, (short) (posX >> 8), (short) (posY >> 8), 14,
                (short) PlayerEntity.getAnimBaseB(item), -1, 0, 0, (short) layer, 0, 100, 1, (short) item});
        queueNew(pickup);
        stats[15] = -1;
    }

    /** Dying or dead (states 3, 4 and the scope kill 210). */
    final boolean isDying() {
        return !(this instanceof PlayerEntity) && (state == 3 || state == 4 || state == 210) && (isSolid() || kind == KIND_PLATFORM)
                || this instanceof PlayerEntity && getHealth() <= 0 || isDestructible() && state == 0;
    }

    final boolean isAlive() {
        return !removed && !isDying() && (isSolid() || this == player || this instanceof CharacterAi);
    }

    /** Enemy characters: kinds 10 and 13. */
    final boolean isSolid() {
        return kind == KIND_ENEMY || kind == KIND_BRAWLER;
    }

    final boolean isBoss() {
        return this == activeBoss || isSolid() && stat(13, 0) == 9;
    }

    /** Props with hit points can be destroyed. */
    final boolean isDestructible() {
        return (kind == KIND_PROP || kind == KIND_CRATE) && stat(14, 0) > 0;
    }

    /** Standing props that can be set off (barrels): destructible and on the ground. */
    final boolean isGrounded() {
        return isDestructible() && height == 0;
    }

    /** An unaware (idle or stunned) enemy close to the player can be taken down. */
    final boolean isGrabbable() {
        return isSolid() && !isDying() && (state != 2 || isStunned()) && player != null
                && distance(posX, posY, player.posX, player.posY) <= 70;
    }

    final boolean isStunned() {
        return state == 5;
    }

    /** Held by someone, or falling. */
    final boolean isBusy() {
        return holder != null || isDying();
    }

    /** Out of reach of a sniper shot: dying, or off screen when onScreen is asked. */
    final boolean isOutOfReach(boolean onScreen) {
        return isDying() || onScreen && !isOnScreen();
    }

    /** The player's state names its stance: 60 riding, 67 and 68 hanging from the hook. */
    final boolean isMode(int n) {
        return state == n;
    }

    final boolean hasActionMode() {
        return actionMode != 0;
    }

    final void setActionMode(int m) {
        actionMode = m;
        if (m == 1 && target != null) {
            changeAction(2);
        } else if (m == 0 && state == 2) {
            changeAction(0);
        }
    }

    /** A scope hit on a squad member in fire mode stops its fire. */
    final void clearActionMode(boolean hit) {
        if (hit) {
            actionMode = 0;
        }
    }

    /** A shot platform changes phase after recovery ticks. */
    final void selectRecovery(int ticks) {
        counters[5] = ticks;
        setPhase(15);
    }

    /** A shot barrel goes off. */
    final void detonate() {
        takeDamage(getHealth());
    }

    /** A takedown: the enemy is held, turns from the attacker and goes down. */
    final void startFinisher(int fromX, int fromY, boolean fromBehind) {
        holder = player;
        setFacing(fromBehind ? fromX < posX : fromX >= posX);
        resetVelocity();
        setAnim(fromBehind ? 86 : 26, 1);
        setHealth(0);
        clearFlags(2048 | 16);
        changeAction(3);
        dropItem();
    }

    /** Back to full state: health, position, visible and active (script command 3). */
    final void respawn() {
        removed = false;
        active = true;
        resetPosition();
        setHealth(stat(14, 0) > 0 ? stats[14] : 100);
        if (isSolid()) {
            flags |= 2048 | 16;
        }
        state = isDestructible() ? 1 : 0;
        setAnim(stat(5, 0) >= 0 ? stat(5, 0) : 0, -1);
    }

    // =====================================================================================
    // Spawning: effects, prompts, shots
    // =====================================================================================

    /** Actors made while a pool runs are added after the pass (spawnProjectile). */
    private static void queueNew(Actor a) {
        if (newShotCount < newShots.length) {
            newShots[newShotCount++] = a;
        }
    }

    /** A sprite-only actor (kind 31 effect) playing anim once, removed when it ends. */
    private static Actor makeEffect(int spriteSlot, int anim, int px, int py, int lay, int loops) {
        Actor a = new Actor();
        a.kind = KIND_EFFECT;
        a.stats = new short[] {KIND_EFFECT, -1, (short) (px >> 8), (short) (py >> 8), (short) spriteSlot, -1, (short) anim,
                0, 0, (short) lay, 0, 100, 0, 0, 0, -1};
        a.posX = px;
        a.posY = py;
        a.layer = lay;
        if (spriteSlot >= 0 && ScreenController.sprites != null && spriteSlot < ScreenController.sprites.length) {
            a.sprite = ScreenController.sprites[spriteSlot];
        }
        a.setAnim(anim, loops);
        a.updateBounds(2);
        a.updateBounds(100);
        queueNew(a);
        return a;
    }

    /**
     * A scripted or scene actor: (x, y) in 1/256 px, sprite slot, palette (-1 none), animation
     * (looping), layer and alpha (-1 opaque). Also the lane actors of the special stages.
     */
    static Actor spawn(int px, int py, int spriteSlot, int palette, int anim, int lay, int alphaValue) {
        Actor a = makeEffect(spriteSlot, anim, px, py, lay, -1);
        a.kind = KIND_BUTTON + 100;
        if (palette >= 0) {
            a.flashState = palette;
        }
        a.stats[11] = (short) (alphaValue < 0 ? 100 : alphaValue);
        return a;
    }

    /** A one-shot effect at a world point. */
    static Actor createUnit(int spriteSlot, int anim, int px, int py) {
        return makeEffect(spriteSlot, anim, px, py, 101, 1);
    }

    /** A one-shot effect with layer and mirroring (flip 1). */
    static Actor createUnitEx(int spriteSlot, int anim, int px, int py, int lay, int flip) {
        Actor a = makeEffect(spriteSlot, anim, px, py, lay, 1);
        a.transform = flip;
        return a;
    }

    /**
     * An effect placed on the screen (mode 0, x and y in px, such as blood on the lens) or in the
     * world (mode 1, x and y in 1/256 px).
     */
    static Actor spawnRemoteUnit(int px, int py, int spriteSlot, int anim, int mode) {
        if (mode == 0) {
            Actor a = makeEffect(spriteSlot, anim, 0, 0, 300, 1);
            a.motionKind = 1;
            a.x = px;
            a.y = py;
            return a;
        }
        return makeEffect(spriteSlot, anim, px, py, 101, 1);
    }

    /** A "go this way" arrow at (px, py) in 1/256 px, mirrored for the left. */
    final Actor createButton(int px, int py, boolean ahead) {
        Actor a = makeEffect(43, 150, px, py, 101, 1);
        a.transform = ahead == isFacingLeft() ? 1 : 0;
        return a;
    }

    /** A squad member built from template record tpl (group 3), placed beside the player. */
    static Actor createSquadMember(int index, int tpl, int objectId) {
        short[] rec = null;
        for (int i = 0; i < templates.length && templates[i] != null; i++) {
            if (templates[i][1] == tpl) {
                rec = (short[]) templates[i].clone();
            }
        }
        if (rec == null) {
            rec = new short[] {KIND_ENEMY, 0, 0, 0, -1, -1, 0, 0, 0, 100, 0, 100, 0, 0, 100, -1};
        }
        rec[1] = (short) (objectId + index);
        Actor a = new Actor();
        a.configure(rec[0], rec);
        a.shooter = player;
        a.clearFlags(2048);
        if (player != null) {
            a.posX = player.posX - (index + 1) * 12800;
            a.posY = player.posY + (index - 1) * 5120;
        }
        queueNew(a);
        return a;
    }

    /** A minion from the boss's template record k (group 3), at the boss. */
    final Actor spawnChild(int k) {
        short[] tpl = k >= 0 && k < templates.length ? templates[k] : null;
        short[] rec = tpl != null ? (short[]) tpl.clone()
                : new short[] {KIND_ENEMY, 0, 0, 0, (short) stat(4, -1), -1, 0, 0, 0, 100, 0, 100, 0, 0, 40, -1};
        rec[1] = (short) (900 + routeIndex);
        rec[2] = (short) (posX >> 8);
        rec[3] = (short) (posY >> 8);
        Actor a = new Actor();
        a.configure(rec[0], rec);
        queueNew(a);
        return a;
    }

    /** Attaches a prompt or effect (sprite 43) at (px, py) as assignee; true when it (re)starts. */
    final boolean trySpawn(int anim, int px, int py) {
        return playEffect(anim, px, py, -1, false);
    }

    /**
     * Shows anim as this actor's assignee at (px, py): loops -1 repeats it, n plays it n times.
     * An assignee already showing anim is kept unless restart is set. True when it (re)started.
     */
    final boolean playEffect(int anim, int px, int py, int loops, boolean restart) {
        if (assignee != null && !assignee.removed && assignee.animId == anim && !restart) {
            assignee.posX = px;
            assignee.posY = py;
            return false;
        }
        if (assignee == null || assignee.removed) {
            assignee = makeEffect(43, anim, px, py, 200, loops);
            assignee.kind = KIND_EFFECT + 100;
        } else {
            assignee.posX = px;
            assignee.posY = py;
            assignee.setAnim(anim, loops);
            if (restart) {
                assignee.setFrameIndex(0);
            }
        }
        assignee.parent = this;
        return true;
    }

    /** The prompt stays but stops the owner: velocity is cleared for the effect. */
    final void releaseChildAndReset() {
        resetVelocity();
    }

    /** Removes the prompt or effect attached to this actor. */
    final void releaseChild() {
        if (assignee != null) {
            assignee.stop();
            assignee.destroy();
            assignee = null;
        }
    }

    /** Lets go of a held object (grab, carried body). */
    final void releaseHeld() {
        if (linkedActor != null) {
            linkedActor.holder = null;
            linkedActor = null;
        }
    }

    /**
     * Links the actor to other: the player to what it aims at or takes down, a marker arrow to
     * the actor that hit the player. Other is not held by it.
     */
    final void attachTo(Actor other) {
        parent = other;
    }

    /** Frees the actor's own parent link (a ladder frame, a carried body). */
    final void detach() {
        if (holder != null) {
            holder = null;
        }
        parent = null;
    }

    /** The enemy's own muzzle flash or the companion's effect on firing. */
    final void spawnEffect() {
        createUnitEx(38, 24, posX + offsets[0], posY - getRange(), layer + 1, isFacingLeft() ? 1 : 0);
    }

    /** After a shot the spent casing lands: its sound comes half a second later. */
    final void doAttackFollow() {
        new Thread(new DelayedUpdateTask(this)).start();
    }

    /** The companion's melee: the target in reach takes a blow. */
    final void attack() {
        if (target != null && distance(posX, posY, target.posX, target.posY) <= 60) {
            target.takeHit(20, this);
        }
    }

    /** Start of an attack: shoots the target if there is one. */
    final void startAttack() {
        changeAction(2);
    }

    /** Shot of type type at target from (sx, sy), h the muzzle height. */
    final void spawnUnit(Actor aim, int sx, int sy, int h, int type) {
        if (aim != null) {
            fire(aim, aim.posX, aim.posY - aim.getRange(), sx, sy - h, -1, -1, type);
        } else {
            fire(null, sx + (isFacingLeft() ? -204800 : 204800), sy - h, sx, sy - h, -1, -1, type);
        }
    }

    /** A visible shot (sprite slot, anim) at aim from (sx, sy). */
    final void spawnUnitTyped(Actor aim, int sx, int sy, int spriteSlot, int anim, int count, int spread, int pal, int type) {
        int tx = aim != null ? aim.posX : sx + (isFacingLeft() ? -204800 : 204800);
        int ty = aim != null ? aim.posY - aim.getRange() : sy;
        fire(aim, tx, ty, sx, sy, spriteSlot, anim, type);
    }

    /** A visible shot toward the point (tx, ty) from (sx, sy). */
    final void spawnUnitFull(Actor aim, int tx, int ty, int sx, int sy, int h, int spriteSlot, int anim, int count,
            int pal, int spread, int extra, int type) {
        fire(aim, tx, ty, sx, sy - h, spriteSlot, anim, type);
    }

    /** A shot toward the point (tx, ty). */
    final void spawnShot(Actor aim, int tx, int ty, int sx, int sy, int h, int type) {
        fire(aim, tx, ty, sx, sy - h, -1, -1, type);
    }

    /** A scripted shot at victim (opcode 113). */
    final void shootAt(Actor victim, int sx, int sy, int type, int a, int b, int speed, int c, int dmg) {
        Actor s = fire(victim, victim.posX, victim.posY - victim.getRange(), sx, sy, -1, -1, type);
        s.damage = dmg;
    }

    /** A scripted thrown explosive at victim (opcode 116, type 4). */
    final void shootEffectAt(Actor victim, int sx, int sy, int h, int spriteSlot, int anim, int count, int speed,
            int pal, int type) {
        fire(victim, victim.posX, victim.posY, sx, sy - h, spriteSlot, anim, type);
    }

    /**
     * Makes a shot. Types 11 and 35 are thrown explosives that go off where they land; every other
     * type is a bullet. Damage: 8 pistol 34, 9 hook 34, 11 grenade 120, 12 rifle 25, 13 heavy 60,
     * 1 and others 12.
     */
    private Actor fire(Actor aim, int tx, int ty, int sx, int sy, int spriteSlot, int anim, int type) {
        Actor s = new Actor();
        s.kind = KIND_SHOT;
        s.stats = new short[] {KIND_SHOT, -1, (short) (sx >> 8), (short) (sy >> 8), (short) spriteSlot, -1, (short) anim,
                0, 0, 150, 0, 100, 0, (short) type, 0, -1};
        s.posX = sx;
        s.posY = sy;
        s.layer = 150;
        s.shooter = this;
        s.target = aim;
        s.explosive = type == 11 || type == 35;
        switch (type) {
            case 8:
            case 9:
                s.damage = 34;
                break;
            case 11:
            case 35:
                s.damage = 120;
                break;
            case 12:
                s.damage = 25;
                break;
            case 13:
                s.damage = 60;
                break;
            default:
                s.damage = 12;
                break;
        }
        if (spriteSlot >= 0 && ScreenController.sprites != null && spriteSlot < ScreenController.sprites.length) {
            s.sprite = ScreenController.sprites[spriteSlot];
            s.setAnim(anim, -1);
        }
        int speed = s.explosive ? 3072 : 12288;
        int d = Math.max(1, distance(sx, sy, tx, ty) << 8);
        s.velX = (int) ((long) (tx - sx) * speed / d);
        s.velY = (int) ((long) (ty - sy) * speed / d);
        s.life = s.explosive ? Math.max(1, d / speed) : 40;
        s.setFacing(tx < sx);
        queueNew(s);
        if (this == player) {
            // The fire hint shows until the player's first shot.
            ScreenController.showHint5 = false;
        }
        return s;
    }

    // =====================================================================================
    // Behaviour
    // =====================================================================================

    /**
     * Enters a state. Enemies: 0 idle, 1 walking (toward the player or along a path), 2 shooting,
     * 3 falling, 4 dead, 5 hit, 210 shot through the scope. The animation follows the state.
     */
    public void changeAction(int newState) {
        prevState = state;
        state = newState;
        subState = 0;
        stateStartTick = 0;
        if (isSolid()) {
            switch (newState) {
                case 0:
                    setAnim(0, -1);
                    break;
                case 1:
                    setAnim(2, -1);
                    break;
                case 3:
                    if (animId != 26 && animId != 86) {
                        setAnim(26, 1);
                    }
                    break;
                default:
                    break;
            }
        } else if (kind == 104) {
            // Mounted gun: 1 ready, anything else idle.
            setAnim(newState == 1 ? 1 : 0, -1);
        }
    }

    /** One tick of the actor's own behaviour, chosen by kind. */
    void runLogic() {
        if (effect != null && !(this instanceof PlayerEntity)) {
            effect.update(GLLib.frameTime);
            if (effect != null && effect.skipRequested) {
                // A skipped scene (key '0' on a skippable script) runs to its end at once, its
                // dialog closed, as the screen does with its own script.
                for (int n = 0; n < 5000 && effect != null && !effect.isFinished(); n++) {
                    effect.update(GLLib.frameTime);
                }
                if (ScreenController.activeDialog != null) {
                    ScreenController.activeDialog.free();
                    ScreenController.activeDialog = null;
                }
            }
            if (effect != null && effect.isFinished()) {
                effect = null;
            }
        }
        updateFrame(GLLib.frameTime);
        if (effectChild != null) {
            effectChild.updateFrame(GLLib.frameTime);
        }
        // Behaviour advances once per 62 ms of game time, as the player's does.
        tickTime += GLLib.frameTime;
        if (tickTime < 62) {
            return;
        }
        tickTime -= 62;
        switch (kind) {
            case KIND_ENEMY:
            case KIND_BRAWLER:
                enemyLogic();
                break;
            case KIND_SHOT:
                shotLogic();
                break;
            case KIND_PICKUP:
                pickupLogic();
                break;
            case KIND_EFFECT:
                if (motionKind == 0 && parent != null && parent != player && !parent.removed) {
                    posX = parent.posX;
                    posY = parent.posY - parent.getRange();
                }
                if (loopsLeft > 0 && isAnimDone()) {
                    destroy();
                }
                break;
            case KIND_EFFECT + 100:
                // A prompt follows its owner.
                if (parent != null && (parent.removed || parent.assignee != this)) {
                    destroy();
                }
                break;
            case KIND_BUTTON + 100:
                meterLogic();
                break;
            case KIND_PLATFORM:
                if (counters[5] > 0 && --counters[5] == 0) {
                    setPhase(0);
                }
                break;
            case KIND_PROP:
            case KIND_CRATE:
                if (isDestructible() && state == 0 && animDone) {
                    displayMode = 0;
                }
                break;
            default:
                break;
        }
        if (this == player) {
            laneLogic();
        }
        updateBounds(2);
        updateBounds(100);
    }

    /** The struggle meter (opcode 111): fire pushes stats[14] up, it sinks by itself. */
    private void meterLogic() {
        if (player != null && player.parent == this && stat(14, -1) > 0 && stats[14] < 100) {
            stats[14] += ScreenController.isPrimaryFlagSet(16416) ? 8 : 0;
            if ((GLLib.frameCounter & 3) == 0) {
                stats[14]--;
            }
        }
    }

    /**
     * Enemies: idle until they see the player ahead within 480 px (or the alert is raised), then
     * walk into range, aim in one of 16 directions and fire on the animation's fire frames.
     * Brawlers (kind 13) close in and strike. Dead bodies stay on the ground.
     */
    private void enemyLogic() {
        if (getHealth() <= 0 && !isDying()) {
            // Restored by a checkpoint after its death: it lies where it fell.
            clearFlags(2048 | 16);
            setAnim(26, 1);
            state = 4;
        }
        if (state == 4 || holder != null && state == 3) {
            return;
        }
        if (state == 3 || state == 210) {
            if (isAnimDone()) {
                state = 4;
            }
            return;
        }
        Actor foe = target;
        if (foe == null || foe.removed || foe.isDying() || foe.getHealth() <= 0) {
            foe = isFriendly() ? searchClosestTarget(this, 480, false, true) : player;
            target = foe;
        }
        if (foe == null || foe.removed) {
            if (state != 0) {
                changeAction(0);
            }
            return;
        }
        int dist = distance(posX, posY, foe.posX, foe.posY);
        // It sees what is ahead within 480 px; from behind, an unaware enemy can be taken down.
        boolean alerted = dist <= 480 && (foe.posX < posX) == isFacingLeft() || attackMode != 0 || state != 0
                || isFriendly() && actionMode == 1;
        if (!alerted || isFriendly() && actionMode == 0) {
            return;
        }
        if (state == 5) {
            if (isAnimDone()) {
                changeAction(2);
            }
            return;
        }
        faceTowardX(foe.posX);
        int reach = kind == KIND_BRAWLER ? 50 : 320;
        if (dist > reach || kind == KIND_ENEMY && !canReach(foe)) {
            if (state != 1) {
                changeAction(1);
            }
            steerTowards(foe.posX, foe.posY);
            updateCells();
            if (velX > 0 && !canMove(2) || velX < 0 && !canMove(0)) {
                velX = 0;
            }
            if (velY > 0 && !canMove(3) || velY < 0 && !canMove(1)) {
                velY = 0;
            }
            if (checkCollision(areaBounds, this) == 0) {
                resetVelocity();
            }
            move();
            resetVelocity();
            return;
        }
        if (state != 2) {
            changeAction(2);
            counters[3] = 0;
        }
        if (kind == KIND_BRAWLER) {
            if (isAnimDone() || animId != 63) {
                setAnim(63, 1);
                if (dist <= reach) {
                    foe.takeHit(15, this);
                }
            }
            return;
        }
        int sector = (GLLib.angle(foe.posX - posX, foe.posY - foe.getRange() - (posY - getRange())) + (PlayerEntity.cellSize >> 1))
                / PlayerEntity.cellSize % 16;
        if (animId != PlayerEntity.frameSetA[sector] || isAnimDone()) {
            // An aim whose frames carry no fire point fires as it ends.
            if (animId == PlayerEntity.frameSetA[sector] && counters[6] == 0) {
                shoot(foe, posX, posY, getRange());
            }
            if (counters[3] > 0) {
                counters[3]--;
                setAnim(0, -1);
                return;
            }
            setAnim(PlayerEntity.frameSetA[sector], 1);
            counters[3] = 16 + GLLib.randomRange(0, 16);
            counters[6] = 0;
        }
        if (canDrop(0)) {
            shoot(foe, posX + offsets[0], posY, -offsets[1]);
        }
    }

    private void shoot(Actor foe, int sx, int sy, int h) {
        spawnUnit(foe, sx, sy, h, 1);
        spawnEffect();
        ScreenController.playSound(53);
        counters[6] = 1;
    }

    /**
     * Shots fly straight; bullets hit the first actor of the other side they cross (or a wall),
     * explosives go off where they land and hurt everything within 80 px.
     */
    private void shotLogic() {
        int lastX = posX, lastY = posY;
        move();
        life--;
        if (explosive) {
            if (life <= 0) {
                explode();
            }
            return;
        }
        int c = ScreenController.getTileValue(posX >> 8, posY >> 8);
        if (life <= 0 || c > 0 && (c - 6) % 9 == 0 || !isOnScreen()) {
            destroy();
            return;
        }
        boolean friendly = shooter != null && shooter.isFriendly();
        for (int i = 0; i < gameObjectCount; i++) {
            Actor o = gameObjects[i];
            if (o == shooter || o.removed || !o.active || o.isDying() || o.kind == KIND_SHOT || o.kind == KIND_EFFECT
                    || o.isFriendly() == friendly || !(o.isSolid() || o.isDestructible() || o == player || o instanceof CharacterAi)) {
                continue;
            }
            o.updateBounds(2);
            int midX = (lastX + posX) >> 1, midY = (lastY + posY) >> 1;
            if (containsPoint(posX, posY, o.bounds) || containsPoint(midX, midY, o.bounds)) {
                o.takeHit(damage, shooter);
                createUnitEx(38, 24, posX, posY, o.layer + 1, 0);
                destroy();
                return;
            }
        }
    }

    private void explode() {
        createUnitEx(38, 24, posX, posY, 150, 0);
        ScreenController.playSound(22);
        for (int i = 0; i < gameObjectCount; i++) {
            Actor o = gameObjects[i];
            if (o != this && !o.removed && !o.isDying() && (o.isSolid() || o.isDestructible() || o == player || o instanceof CharacterAi)
                    && distance(posX, posY, o.posX, o.posY) <= 80) {
                o.takeHit(damage, shooter);
            }
        }
        destroy();
    }

    /**
     * Pickups: [12] 0 a weapon (item [13] taken into the current slot), 1 a spare clip for item
     * [13], 2 health. Taken when the player's feet reach them.
     */
    private void pickupLogic() {
        if (player == null || player.getHealth() <= 0) {
            return;
        }
        player.updateBounds(100);
        if (!rectsOverlap(player.areaBounds, bounds)) {
            return;
        }
        boolean taken;
        switch (stat(12, 0)) {
            case 1:
                taken = PlayerEntity.countItem(stat(13, 0));
                break;
            case 2:
                taken = player.getHealth() < PlayerEntity.getMaxHealth();
                if (taken) {
                    player.setHealth(Math.min(PlayerEntity.getMaxHealth(), player.getHealth() + 50));
                }
                break;
            default:
                taken = player.canAct();
                if (taken) {
                    player.useItem(stat(13, 0), 0);
                }
                break;
        }
        if (taken) {
            ScreenController.playSound(26);
            destroy();
        }
    }

    /** A platform's phase: 0 moving to its marker, 15 stopped after being shot. */
    final void setPhase(int p) {
        subState = p;
        if (p == 0) {
            state = 1;
        } else {
            state = 0;
        }
    }

    final boolean isSwitch() {
        return kind == KIND_PROP && stat(13, 0) == 15;
    }

    final boolean isGate() {
        return kind == KIND_PROP && stat(13, 0) == 8;
    }

    /** A switch shows state s (0 off, 1 on) as its animation. */
    final void setSwitchState(int s) {
        state = s;
        setAnim(stat(5, 0) + s, -1);
    }

    /** A gate opens (1: no longer blocks, animation plays once) or closes (0). */
    final void setGateState(int s) {
        state = s;
        setAnim(stat(5, 0) + s, 1);
    }

    // =====================================================================================
    // Lifetime
    // =====================================================================================

    /** Shown and updated again (script command 2), and a mover starts its path. */
    final void setActive() {
        active = true;
        displayMode = 56;
    }

    final void activate() {
        setActive();
        if (kind == KIND_PLATFORM || kind == KIND_MOVER) {
            setPhase(0);
        }
    }

    /** Hidden and not updated (script command 1); its script and prompt stop too. */
    final void stop() {
        active = false;
        if (effect != null) {
            effect.stop();
            effect = null;
        }
        if (assignee != null) {
            assignee.stop();
        }
    }

    final void deactivate() {
        active = false;
    }

    /** Gone for good: dropped from every pool at the end of the pass. */
    final void destroy() {
        removed = true;
        active = false;
        if (assignee != null && assignee.parent == this) {
            assignee.removed = true;
        }
    }

    /** Level end: the actor lets go of everything it links to. */
    final void release() {
        destroy();
        target = parent = assignee = effectChild = holder = linkedActor = attachment = null;
        effect = null;
        owner = null;
        path = null;
    }

    /** Back to the record's start: position, health, idle. */
    void reset() {
        resetPosition();
        resetVelocity();
        target = null;
        changeAction(0);
    }

    /** Per-actor panels (counters for the mounted-gun HUD) before a state-6/7 switch. */
    final void initPanels() {
        if (counters == null || counters.length < 21) {
            counters = new int[64];
        }
    }

    /** True while the companion can be talked to: visible and not falling. */
    final boolean canInteract() {
        return active && !isDying() && isOnScreen();
    }

    /** Size class of a menu or HUD element by its drawn width: 0 small, 1 medium, 2 large. */
    final int getSizeClass() {
        updateBounds(2);
        int w = (bounds[2] - bounds[0]) >> 8;
        return w < 60 ? 0 : w < 200 ? 1 : 2;
    }

    final void setScale(int s) {
        scale = s;
    }

    // =====================================================================================
    // Drawing
    // =====================================================================================

    /**
     * Draws the actor: shadow, sprite (tinted by stats[10], blended by stats[11]), the effect it
     * carries, its speech bubble (queued), and for kind-1 labels the text. Shots without a sprite
     * draw a tracer.
     */
    public void render() {
        if (pool == 1) {
            // Menu actors are placed on the screen, whatever the camera of the level behind.
            setScreenPos(posX >> 8, posY >> 8);
        } else if (motionKind != 1) {
            updateScreenPos();
        }
        if (kind >= KIND_TILE_LAYER) {
            Image image = DeviceConfig.getLayerMap(kind - KIND_TILE_LAYER);
            if (image != null) {
                GLLib.drawImage(image, DeviceConfig.getOffsetX(kind - KIND_TILE_LAYER) - (ScreenController.cameraX >> 8),
                        DeviceConfig.getOffsetY(kind - KIND_TILE_LAYER) - (ScreenController.cameraY >> 8), 20);
            }
            return;
        }
        if (kind == KIND_SHOT && sprite == null) {
            GLLib.setColor(0xFFE060);
            GLLib.drawLine(x, y, x - (velX >> 9), y - (velY >> 9));
            return;
        }
        if (isSolid() && !isDying() && indexOfShort(animId, blockedTable) < 0) {
            paint();
        }
        int frame = getDrawFrame();
        if (scale != 65536) {
            GLLib.setTransformScale(scale * 100 >> 16);
        }
        if (frame >= 0) {
            boolean tinted = stat(10, 0) > 0 && stat(10, 0) < 255;
            if (tinted) {
                sprite.swapPalette(flashState, sprite.paletteCount - 1);
                sprite.setPaletteAlpha(flashState, stats[10]);
            }
            int a = stat(11, 100);
            if (a >= 0 && a < 100) {
                GLLib.setRenderFlag(13);
                GLLib.setEffectAlpha(a);
                sprite.paintFrame(GLLib.graphics, frame, x, y, getDrawFlags());
                GLLib.clearRenderFlag(13);
            } else {
                sprite.paintFrame(GLLib.graphics, frame, x, y, getDrawFlags());
            }
            if (tinted) {
                sprite.swapPalette(sprite.paletteCount - 1, flashState);
            }
        } else if (kind == KIND_PICKUP) {
            GLLib.setColor(0x40E0FF);
            GLLib.fillRect(x - 8, y - 16, 16, 16);
        }
        GLLib.resetTransform();
        if (effectChild != null && effectChild != this) {
            effectChild.setScreenPos(toViewX(posX, true), toViewY(bounds[1] - 2560, true));
            effectChild.drawSprite();
        }
        if (owner != null) {
            insertSorted(owner);
        }
        if (kind == KIND_LABEL && !ScreenController.appendStatValue(this)) {
            drawLabel(GLLib.graphics, 0, null);
        }
    }

    // =====================================================================================
    // The player in a lane stage (stageIcon 1), where PlayerEntity hands over runLogic,
    // changeAction and render
    // =====================================================================================

    /**
     * State 10 (script command 29 on the fourth stage) walks to the point the command put in
     * counters[0] and [1] while counters[4] is 1; state 4 (a missed event: animation 6 and 200
     * damage) goes back to the state before it once its animation ends. Without health the
     * player falls (returnToIdle: state 3, animation 26, which the gameplay screen holds on its
     * first frame below 3 health) and the mission fails on the next tick.
     */
    private void laneLogic() {
        if (state == 10 && counters[4] == 1) {
            moveTowards(counters[0], counters[1], 1024);
        } else if (state == 4 && isAnimDone()) {
            changeAction(prevState);
        }
        if (state != 3 && getHealth() <= 0) {
            player.returnToIdle();
            setAnim(26, 1);
        } else if (state == 3) {
            ScreenController.setGameOver(true);
        }
    }

    // =====================================================================================
    // Level-wide helpers used by scripts and screens
    // =====================================================================================

    /** Time scale in percent (100 normal) for scripts; slowed by triggerEvent. */
    static int getCooldown() {
        return timeScale;
    }

    /** Slow motion for ticks frames (drawLevel counts them down in the frame loop). */
    static void triggerEvent(int ticks) {
        timeScale = 50;
        drawLevel = ticks;
    }

    static void resetCooldown() {
        timeScale = 100;
        drawLevel = 0;
    }

    /** The flare charge of state 64: gameTime goes from 0 up to 96. */
    static boolean isLateGame() {
        return gameTime >= 96;
    }

    static void adjustZoom(int d) {
        gameTime = clamp(gameTime + d, 0, 96);
    }

    /** Seconds added to the level countdown (script command 14). */
    static void addTime(int seconds) {
        ScreenController.elapsedTime += seconds * 1000;
    }

    /** Starts a fade to black over steps frames. */
    static void startFade(int steps) {
        fadeLevel = 0;
        fadeStep = Math.max(1, 100 / Math.max(1, steps));
    }

    /** Clears the picks on the three choice buttons. */
    static void clearChoices() {
        Actor[] choices = {firstChoice, secondChoice, thirdChoice};
        for (int i = 0; i < 3; i++) {
            if (choices[i] != null) {
                choices[i].counters[1] = 0;
                choices[i].counters[2] = 0;
            }
        }
    }

    static void resetRoute() {
        routeIndex = 0;
    }

    /** Where the state-64 camera scroll may go up to (savedTargetY). */
    static void setScrollTarget(int sx, int sy) {
        savedTargetY = sy;
    }

    /** Top-left limit of the player's area (PlayerEntity.camBounds, px); sx, sy in 1/256 px. */
    static void setScrollOrigin(int sx, int sy) {
        savedCamY = sy;
        if (PlayerEntity.camBounds != null) {
            PlayerEntity.camBounds[0] = sx >> 8;
            PlayerEntity.camBounds[1] = sy >> 8;
        }
    }

    /** Bottom-right limit of the player's area. */
    static void setScrollBounds(int sx, int sy) {
        if (PlayerEntity.camBounds != null) {
            PlayerEntity.camBounds[2] = sx >> 8;
            PlayerEntity.camBounds[3] = sy >> 8;
        }
    }

    /** Where the player comes back after a fall (script command 9), in px. */
    static void setRespawnPoint(int px, int py) {
        respawnX = px;
        respawnY = py;
    }

    /** Checkpoint bookkeeping of the scrolling stages: its timer starts again. */
    static void setCheckpoint(int index) {
        checkpointTimer = 0;
    }

    /** Puts the player back at the respawn point, when script command 9 set one. */
    static void loadCheckpoint(int index) {
        if (player != null && respawnX >= 0) {
            player.posX = respawnX << 8;
            player.posY = respawnY << 8;
        }
    }

    static void resetCheckpoint() {
        respawnX = respawnY = -1;
    }

    /** Background layer actors: the level's far (layer 0) or near (layer 1) sprite. */
    static void createCanvases(Sprite layerSprite, int which, int anim) {
        if (layerSprite == null) {
            return;
        }
        Actor a = spawn(0, 0, -1, -1, anim, which == 0 ? -1 : 250, -1);
        a.sprite = layerSprite;
        a.motionKind = 1;
        a.setAnim(anim, -1);
        cellLayers[which] = a;
        if (which == 1) {
            // The near layer: state 64's flare view scrolls over it.
            canvasFront = a;
        }
    }

    /** The banner shown at the start of scene stages (the objective card). */
    static void createBanner() {
        if (ScreenController.sprites != null && ScreenController.sprites[47] != null) {
            Actor a = spawn(102400, 61440, 47, -1, 0, 300, -1);
            a.motionKind = 1;
            a.setScreenPos(400, 240);
            spriteBuffer = a;
        }
    }

    /** Drops the per-level lookup tables once the stage is set up. */
    static void releaseTables() {
        java.util.Arrays.fill(spriteCtl, null);
    }

    /** Forgets the sprites the actors hold, before the sprites are unloaded. */
    static void clearSprites() {
        for (int i = 0; i < objectCount; i++) {
            objects[i].sprite = null;
        }
    }
}
