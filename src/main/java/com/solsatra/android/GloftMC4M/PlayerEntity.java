/*
 * Runs the player-controlled actor. runLogic is called every frame and first accumulates frame
 * time, advancing the game logic only in steps of 62 units. Each logic step dispatches on the
 * state field to a per-state handler, then applies movement, refreshes the bounds and fires weapon
 * shots. State switches go through changeAction, which records prevState, picks the entry
 * animation (often from actionTable) and resets per-state values. The setAnim override turns each
 * new animation's first-frame offset into a move for animation-driven states. Movement is checked
 * against the tile map and camera bounds by applyMove, moveStep and canMove. Many hand-offs travel
 * through the shared counters array: counters[13] and [14] hold move targets, [39], [41] and [56]
 * describe the held object, and [52] to [55] hold ammunition. create must run first, so that item
 * counts, camera bounds and pool registration exist before runLogic and render use them.
 */
package com.solsatra.android.GloftMC4M;

import java.lang.reflect.Array;

/**
 * setAnim, changeAction, runLogic and render each test ScreenController.isEventState() first and,
 * when it is true, hand the call to Actor's own version. The state machine in this class therefore
 * only runs outside event states.
 */
final class PlayerEntity extends Actor {
    /**
     * Draws of hit flash left. takeHit sets it to 4 when damage lands and health remains, and
     * render counts it down once per draw. changeAction clears it on entering the hurt state 4.
     */
    static int hitFlash;
    /**
     * Value 6 is the squad mode. In it setAnim remaps animations, automatic target search is
     * skipped, and the action key starts squad fire.
     */
    static int gameMode;
    /**
     * Counts logic steps on which the hint condition in moveRunning, or at the end of runLogic,
     * holds. Because the test is pulseCounter++ % 16 == 0, the hint buttons appear on the first
     * qualifying step and on every sixteenth one after it.
     */
    private static int pulseCounter;
    private static int lastX;
    private static int lastY;
    static Actor grabTarget;
    /**
     * Actor dragged in state 16. Each step its own velocity, its parent's and its target's are set
     * to the player's, so all three must be non-null whenever state 16 runs.
     */
    static Actor towedActor;
    /**
     * Recomputed at the top of each runLogic pass in type-four and state-eight scenes: true while
     * Actor.attackMode is non-zero. It gates the animation-160 fallback in handleActionKey, keeps
     * setStateAnim on the plain idle rows and makes render pick frame set 2.
     */
    static boolean suppressInput;
    /**
     * Maximum health, stored in the form ScreenController.rotateLeft produces; every reader
     * converts it back with rotateRight. Current health (groupId) is read through rotateRight in
     * the same way.
     */
    private static int rotBits;
    static int spareCounterS;
    /**
     * When set, moveRunning uses 3840 instead of 5120 as its base speed. Idle, finished rolls and
     * run stops then lead into state 53 with animation 148.
     */
    static boolean fastRun;
    static boolean spareFlagS;
    /**
     * Item table with seven ints per item. Offset 0 is the full clip loaded into counters[54],
     * offset 1 the itemAnim value, offset 4 the spare clips loaded into counters[55], and offset 6
     * the frame set that render selects. Row r starts at r * 7, so item 2's clip size is at index
     * 14.
     */
    public static int[] itemDefs;
    /**
     * Movement limits {left, top, right, bottom}, in the units canMove gets from a bounds value >>
     * 8. create sets them to the full size of layer 0.
     */
    static int[] camBounds;
    /**
     * Queue of up to four actors, filled by addToQueue; squadIndex marks the member cycleQueue
     * made active. squadReady turns true once a prop whose stats[13] is 15 joins. clearQueue
     * resets all four fields together.
     */
    public static Actor[] squad;
    public static int squadCount;
    public static boolean squadReady;
    private static int squadIndex;
    private static int cooldown;
    static int defaultHp = 200;
    /**
     * Weapon in hand, -1 for none. Its row in itemDefs feeds counters[54] and [55] through
     * loadItemState.
     */
    static int curItem = -1;
    /**
     * Stashed weapon, -1 for none. Its clip and spare clips live in counters[52] and [53] until
     * useItem swaps the pairs.
     */
    static int prevItem = -1;
    /**
     * Item row that render uses for frameSelect. updateAnimSlot copies curItem into it, except
     * while animation 319 is on frames 0 to 4, so the old weapon stays drawn into the start of the
     * swap animation.
     */
    static int lastCategory = -1;
    /**
     * Each frame set holds 16 animation ids, indexed by the direction sector (angle + cellSize /
     * 2) / cellSize % 16. For example, an angle of 40 gives (40 + 8) / 16 = 3, which picks 9 from
     * this set.
     */
    static final short[] frameSetA = {6, 7, 8, 9, 10, 9, 8, 7, 6, 14, 13, 12, 11, 12, 13, 14};
    /**
     * Read only in state 68, indexed by the sector of hook.counters[5].
     */
    private static short[] frameSetB = {280, 280, 280, 281, 282, 283, 284, 284, 284, 14, 13, 12, 11, 12, 13, 14};
    static final short[] frameSetC = {15, 16, 17, 18, 19, 18, 17, 16, 15, 23, 22, 21, 20, 21, 22, 23};
    private static short[] frameSetD = {219, 220, 221, 222, 223, 222, 221, 220, 219, 227, 226, 225, 224, 225, 226, 227};
    private static short[] frameSetE = {228, 229, 230, 231, 232, 231, 230, 229, 228, 236, 235, 234, 233, 234, 235, 236};
    private static short[] frameSetF = {246, 247, 248, 249, 250, 249, 248, 247, 246, 254, 253, 252, 251, 252, 253, 254};
    private static short[] frameSetG = {255, 256, 257, 258, 259, 258, 257, 256, 255, 263, 262, 261, 260, 261, 262, 263};
    private static short[] frameSetH = {237, 238, 239, 240, 241, 240, 239, 238, 237, 245, 244, 243, 242, 243, 244, 245};
    /**
     * Width of one direction sector in the angle math. Adding cellSize >> 1 first adds half a
     * sector, so angles round to the nearest sector instead of truncating.
     */
    static final int cellSize;
    /**
     * One {animation, mode} row per state, 18 rows in all. setStateAnim rewrites rows 0 and 1 for
     * the scene mode. The default branch of changeAction indexes this table by the new state, so
     * only states 0 to 17 may reach that branch.
     */
    private static short[][] actionTable;
    /**
     * Set by updateCompanion for carriers whose stats[12] is 5: when the angle is above 234 with
     * mask 4242 or 1542 held, or below 149 with 8776 or 1038 held. While it is set, the new aim
     * point and angle are applied even if the arc test rejected them.
     */
    private static boolean zoneBlocked;
    /**
     * Keeps the 262144 press from reaching handleAltAction in every state that offers it.
     */
    static boolean inputDisabled;
    /**
     * Throw animations indexed by (degrees + 30) / 60 in changeAction. For a toDegrees result of 0
     * to 359 the index runs from 0 to 6; 100 degrees gives 130 / 60 = 2. Set A serves state 27,
     * set B state 49, and set C state 49 entered from state 11.
     */
    private static int[] throwFramesA;
    private static int[] throwFramesB;
    private static int[] throwFramesC;
    /**
     * Logic steps that mask 16350 has been held in states 51 and 52. It resets to 0 on release and
     * whenever updateNearbyTarget or checkLadder sends the player into those states.
     */
    private static int holdTicks;
    /**
     * Logic steps a push key has been held in state 11 before it switches to state 12.
     */
    private static int pushTicks;
    /**
     * Corner code written by updateNearbyTarget (0, 1, 2, 8, 16 or 32). State 11 reads it to
     * choose which key and hold time lead into state 12.
     */
    private static int pushFlags;
    /**
     * Step counter for handleSearch, reset when a step starts or input stops.
     */
    static int sequenceTick;
    /**
     * The first entry is the animation given to the flare that handleScroll spawns.
     */
    public static final short[] squadFrames;
    /**
     * -1 means handleSquad must call countSquads again. Otherwise it is the number of squad
     * members (0 to 3) that got a target, so squadMembers[squadState - 1] is the last armed
     * member.
     */
    private static int squadState;
    /**
     * Ten frame sets. pickCellTable reads row item * 2 for the normal set and the next row for the
     * alternate set, so items 0 to 4 use A/C, F/G, D/E, F/G and H/C. Every alternate set holds
     * only animations for which getRange gives 16896, and every normal set only animations that
     * give 24064.
     */
    private static short[][] stepFrameTable;
    /**
     * Frame last seen by updateScreenDelta when it computes the per-frame offset. setAnim resets
     * it to 0 whenever the animation id changes.
     */
    private int lastFrame;
    /**
     * Recomputed from isAnimDriven by setAnim, changeAction and runLogic. render paints the frame
     * directly at x, y when it is true, and falls back to drawSprite when it is false.
     */
    boolean visible;
    /**
     * Set throughout handleSearch; cleared when handleFinish ends and when state 0 or 1 is
     * entered.
     */
    boolean climbing;
    boolean spareFlagA;
    private boolean hadTarget;
    private boolean frameDone;
    boolean spareFlagB;
    /**
     * Set by changeAction when state 1 is entered from another state. runLogic then repeats its
     * loop once in the same call, so the running logic starts without waiting a step. Re-entering
     * state 1 from state 1 leaves it false, because prevState then equals state.
     */
    private boolean rerunLogic;
    /**
     * Logic steps of hit immunity: takeHit sets 10 and runLogic counts down. isImmune returns true
     * while the value is above 0.
     */
    private int cooldownTicks;
    /**
     * Ground line written by saveGroundY; height is the player's offset from it.
     */
    int baseY;
    private int jumpTicks;
    private byte[][] flagGrid;
    /**
     * Offset 1 of the current weapon's itemDefs row, set by loadItemState and by the swaps in
     * useItem.
     */
    int itemAnim;
    /**
     * Attacker passed to the last takeHit; the hit-direction marker is aimed at it.
     */
    private Actor hitSource;
    Actor spareLink;
    Actor spareActor;
    /**
     * Companion object used by states 17, 67 and 68. The player follows its position and, in state
     * 68, steers its aim through counters[5] to [10].
     */
    Actor hook;
    /**
     * Actor remembered by resolveCollision for results 1 to 4. It is cleared for result 8, and for
     * result 0 unless contact is kept and none was held.
     */
    public Actor pickupTarget;
    /**
     * Held object. updateNearbyTarget reads grabbed when called with true and grabbed2 otherwise,
     * and takes the edges from the held object's parent stats.
     */
    Actor grabbed;
    Actor grabbed2;
    /**
     * When set, checkLadder reads the zone box from its parent's stats[7], [8], [12] and [13].
     */
    Actor ladderNode;
    /**
     * Flare created on entering state 64; handleScroll moves it along with the camera.
     */
    Actor effectActor;
    Actor spareActor2;
    boolean spareFlagC;
    Actor lastHit;
    /**
     * Position code. checkLadder writes 1, 2 or 6 from the ladder box, applyKnockback acts on 6
     * and 7, and several animation choices depend on 5 and 6.
     */
    int zoneId;
    /**
     * 0 after a roll started by press 1048576, 1 after a roll started by press 2097152.
     */
    int facingSide;
    /**
     * True from startCutscene until endCutscene. State 70 only advances updateCutscene while it is
     * set.
     */
    public boolean cameraMoving;
    /**
     * Step of the scope sequence: 0 aiming, 1 ending, 2 recoil, 3 panning toward the target, -1
     * after endCutscene.
     */
    private int cameraState;
    /**
     * Pan speed set by panCamera from the held keys (3584 per axis). It is halved on steps without
     * input, so it decays toward 0.
     */
    public int panX;
    public int panY;
    /**
     * Shake state for updateCutscene. shakeTicks counts steps in the current shake or recoil
     * phase; shakeDirX and shakeDirY are the offsets added per phase step.
     */
    private int shakeTicks;
    private int shakeDirX;
    private int shakeDirY;
    /**
     * Shot point for the scope, set on each shot to the camera position plus 102400 on x and 61440
     * on y.
     */
    private int probeX;
    private int probeY;
    private int inputHoldTicks = -1;
    private boolean autoLink = true;
    int spareIndexA = -1;
    int spareIndexB = -1;
    private boolean aimEnabled = true;
    private int spareCounterA = 0;
    /**
     * Direction of the current grid step: 1 and 3 move on y with negative and positive velocity, 2
     * and 4 move on x with negative and positive velocity, and 0 is none. handleFinish reads it to
     * pick the next state.
     */
    public int climbDir = 0;

    static {
        cellSize = 16;
        actionTable = new short[][]{{0, -1}, {2, -1}, {86, -1}, {26, -1}, {0, -1}, {0, -1}, {6, -1}, {0, -1}, {0, -1}, {25, -1},
                {0, -1}, {148, -1}, {5, -1}, {0, -1}, {89, -1}, {88, -1}, {5, -1}, {88, -1}};
        zoneBlocked = false;
        inputDisabled = false;
        throwFramesA = new int[]{35, 35, 35, 35, 34, 34, 35};
        throwFramesB = new int[]{134, 134, 134, 134, 133, 133, 134};
        throwFramesC = new int[]{132, 132, 132, 132, 131, 131, 132};
        holdTicks = 0;
        pushTicks = 0;
        pushFlags = 0;
        sequenceTick = 0;
        squadFrames = new short[]{17, 18, 19};
        squadState = -1;
        // Rows pair a normal and an alternate frame set for each item. frameSetF and frameSetG
        // appear twice because items 1 and 3 share them.
        stepFrameTable = new short[][]{frameSetA, frameSetC, frameSetF, frameSetG, frameSetD, frameSetE, frameSetF, frameSetG, frameSetH, frameSetC};
    }

    /**
     * Moves the player straight along the angle to the target by amount and reports arrival.
     * Velocity is only scratch here and is zeroed after the position update. The snap test
     * compares both axis gaps, after fromFixed, with fromFixed(amount), so once within one step
     * the player lands exactly on the target instead of overshooting. Returns true at once if
     * already there. State 43 calls it with a step that grows by 256 every logic step.
     */
    private boolean stepTowards(int targetX, int targetY, int amount) {
        boolean done = true;
        if (posX != targetX || posY != targetY) {
            int angle = GLLib.angle(targetX - posX, targetY - posY);
            velX = GLLib.fromFixed(GLLib.cos(angle) * amount);
            velY = GLLib.fromFixed(GLLib.sin(angle) * amount);
            posX += velX;
            posY += velY;
            velX = 0;
            velY = 0;
            int checkDist = GLLib.fromFixed(amount);
            if (GLLib.abs(GLLib.fromFixed(posX - targetX)) <= checkDist && GLLib.abs(GLLib.fromFixed(posY - targetY)) <= checkDist) {
                posX = targetX;
                posY = targetY;
            } else {
                done = false;
            }
        }
        return done;
    }

    /**
     * True when any bit of mask is set in value, so a mask of 5 passes when either bit 1 or bit 4
     * is set.
     */
    static boolean testBits(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * Shifts the player by toFixed(20) when a target exists: along x in zone 6 and along y in zone
     * 7, with reverse flipping the sign. handleAttack calls it with false before firing from state
     * 39, and state 6 calls it with true when returning to 39, so the two shifts cancel while zone
     * and target are unchanged.
     */
    private void applyKnockback(boolean reverse) {
        int offsetX = GLLib.toFixed(20);
        int offsetY = GLLib.toFixed(20);
        switch (zoneId) {
            case 6:
                if (target != null) {
                    posX = (!reverse ? -offsetX : offsetX) + posX;
                }
                break;
            case 7:
                if (target != null) {
                    posY = (reverse ? -offsetY : offsetY) + posY;
                }
                break;
            default:
                break;
        }
    }

    // Tries one axis of movement against the tile map, adjusting velocity for slopes, then restores the position.
    private void moveStep(int prevX, int prevY, int stepX, int stepY, boolean horizontal) {
        // Cell values around the trial position are needed by canMove and by the cellIndices tests
        // that follow.
        updateCells();
        // Vertical block: moving with positive velY while cell 3 is not free, or with negative
        // velY while cell 1 is not free.
        if (velY > 0 && !canMove(3) || velY < 0 && !canMove(1)) {
            // When none of the checked neighbour cells is 8 and cell 1 is not 17, the block is
            // treated as a wall and the step is redirected along the facing direction.
            if (cellIndices[3] != 8 && cellIndices[1] != 8 && cellIndices[1] != 17 && cellIndices[4] != 8 && cellIndices[7] != 8) {
                int angle;
                // Angle 128 stands for facing left and 0 for facing right, the same convention as
                // the other facing-based angle picks in this class.
                if (isFacingLeft()) {
                    angle = 128;
                } else {
                    angle = 0;
                }
                int result = Actor.updateMovement(true, Actor.player);
                // Unless Actor.updateMovement returned -1, -2 or 10, velocity becomes a
                // 1792-scaled step along the facing angle. The >> 8 removes the scale of the GLLib
                // trig values.
                if (result != -1 && result != -2 && result != 10) {
                    velX = GLLib.cos(angle) * 1792 >> 8;
                    velY = GLLib.sin(angle) * 1792 >> 8;
                }
                // In state 48 the redirected step is dropped. Otherwise only the x part of the new
                // velocity is used and the y step is zeroed.
                if (Actor.player.state == 48) {
                    stepY = 0;
                    stepX = 0;
                } else {
                    stepX = velX;
                    stepY = 0;
                }
            } else {
                // Reads the tile 5120 >> 8 = 20 units to the negative-y side of the player, to see
                // whether a turn tile lies there.
                int checkY = Actor.player.posY - 5120;
                int tileVal = ScreenController.getTileValue(Actor.player.posX >> 8, checkY >> 8);
                // On the positive-y side, cell 8 stops vertical motion and cell 17 stops both
                // axes. On the negative-y side, cell 8 turns the motion into a (896, -896)
                // diagonal.
                if ((cellIndices[3] == 8 || cellIndices[7] == 8) && velY > 0) {
                    velY = 0;
                }
                if (cellIndices[3] == 17 && velY > 0) {
                    velX = 0;
                    velY = 0;
                }
                if ((cellIndices[4] == 8 || cellIndices[1] == 8) && velY < 0) {
                    velX = 896;
                    velY = -896;
                }
                if (Actor.isTurnState(tileVal)) {
                    resetTicks();
                }
                if (Actor.isTurnState(cellIndices[3])) {
                    int angle;
                    if (isFacingLeft()) {
                        angle = 128;
                    } else {
                        angle = 0;
                    }
                    int result = Actor.updateMovement(true, Actor.player);
                    if (result != -1 && result != 10) {
                        velX = GLLib.cos(angle) * 1792 >> 8;
                        velY = GLLib.sin(angle) * 1792 >> 8;
                    }
                }
                stepX = velX;
                stepY = velY;
            }
        }
        // Horizontal block: moving into a non-free cell 2 or 0. The two extra terms let a diagonal
        // through when it heads toward negative x and positive y with cell 0 equal to 8, or toward
        // positive x and negative y with cell 2 equal to 8.
        if ((velX > 0 && !canMove(2) || velX < 0 && !canMove(0)) && (velX >= 0 || velY <= 0 || cellIndices[0] != 8)
                && (velX <= 0 || velY >= 0 || cellIndices[2] != 8)) {
            // Against cell type 17, with cell 8 also equal to 8, the player is lifted by half the
            // areaBounds height. prevY is updated too, so the lift survives the position restore
            // at the end of the method.
            if (velX > 0 && cellIndices[2] == 17) {
                if (cellIndices[8] == 8) {
                    posY -= (Actor.player.areaBounds[3] - Actor.player.areaBounds[1]) / 2;
                    prevY = posY;
                }
            } else if (cellIndices[0] != 7 && cellIndices[2] != 7) {
                if (cellIndices[0] != 16 && cellIndices[2] != 16) {
                    if (cellIndices[0] != 8 && cellIndices[2] != 8) {
                        if (cellIndices[0] != 9 && cellIndices[2] != 9) {
                            if (cellIndices[0] != 18 && cellIndices[2] != 18) {
                                // Any other blocking type simply cancels the x motion.
                                velX = 0;
                                stepX = 0;
                            } else {
                                if (velX > 0) {
                                    // Probes 20 units to the negative-y side. A turn tile there
                                    // resets ticks instead of redirecting.
                                    int checkY = Actor.player.posY - 5120;
                                    if (!Actor.isTurnState(ScreenController.getTileValue(Actor.player.posX >> 8, checkY >> 8))) {
                                        velX = 0;
                                        velY = -896;
                                    } else {
                                        resetTicks();
                                    }
                                }
                                if (velX < 0) {
                                    int checkY = Actor.player.posY - 5120;
                                    if (!Actor.isTurnState(ScreenController.getTileValue(Actor.player.posX >> 8, checkY >> 8))) {
                                        velX = 0;
                                        velY = -896;
                                    } else {
                                        resetTicks();
                                    }
                                }
                                stepX = velX;
                                stepY = velY;
                            }
                        } else {
                            if (velX > 0) {
                                // The same probe on the positive-y side, for cell type 9.
                                int checkY = Actor.player.posY + 5120;
                                if (!Actor.isTurnState(ScreenController.getTileValue(Actor.player.posX >> 8, checkY >> 8))) {
                                    velX = 0;
                                    velY = 896;
                                } else {
                                    resetTicks();
                                }
                            }
                            if (velX < 0) {
                                int checkY = Actor.player.posY + 5120;
                                if (!Actor.isTurnState(ScreenController.getTileValue(Actor.player.posX >> 8, checkY >> 8))) {
                                    velX = 0;
                                    velY = 896;
                                } else {
                                    resetTicks();
                                }
                            }
                            stepX = velX;
                            stepY = velY;
                        }
                    } else {
                        if (cellIndices[2] == 8) {
                            if (velX > 0) {
                                velX = 896;
                                velY = -896;
                            }
                            if (velX < 0 && !Actor.isTurnState(cellIndices[3])) {
                                velX = 896;
                                velY = -896;
                            }
                        } else if (cellIndices[0] == 8 && velX < 0) {
                            velX = 0;
                            velY = -896;
                        }
                        stepX = velX;
                        stepY = velY;
                    }
                } else {
                    if (velX < 0 && !Actor.isTurnState(cellIndices[1])) {
                        int checkY = Actor.player.posY - 5120;
                        if (!Actor.isTurnState(ScreenController.getTileValue(Actor.player.posX >> 8, checkY >> 8))) {
                            velX = -896;
                            velY = -896;
                        } else {
                            resetTicks();
                        }
                    }
                    if (Actor.isTurnState(cellIndices[1])) {
                        resetTicks();
                    }
                    stepX = velX;
                    stepY = velY;
                }
            } else {
                if (velX > 0 && !Actor.isTurnState(cellIndices[3])) {
                    int checkY = Actor.player.posY + 5120;
                    if (!Actor.isTurnState(ScreenController.getTileValue(Actor.player.posX >> 8, checkY >> 8))) {
                        velX = 896;
                        velY = 896;
                    } else {
                        resetTicks();
                    }
                }
                if (velX < 0 && !Actor.isTurnState(cellIndices[3])) {
                    int checkY = Actor.player.posY + 5120;
                    if (!Actor.isTurnState(ScreenController.getTileValue(Actor.player.posX >> 8, checkY >> 8))) {
                        velX = 896;
                        velY = 896;
                    } else {
                        resetTicks();
                    }
                }
                if (Actor.isTurnState(cellIndices[3])) {
                    resetTicks();
                }
                stepX = velX;
                stepY = velY;
            }
        }
        // Scales the step by ScalePct percent only for a positive value other than 100; 0 and
        // negative values use the raw step.
        if (Actor.ScalePct != 100 && Actor.ScalePct > 0) {
            // Example: with ScalePct 50, a step of 1024 moves 512.
            posX += stepX * Actor.ScalePct / 100;
            posY += stepY * Actor.ScalePct / 100;
        } else {
            posX += stepX;
            posY += stepY;
        }
        // Screen position and cells are refreshed at the trial position, so later checks this pass
        // see it.
        updateScreenPos();
        setScreenPos(x, y);
        updateCells();
        // Only the velocity of the axis under test is written back; the other axis keeps whatever
        // the previous call left.
        if (horizontal) {
            velX = stepX;
        }
        if (!horizontal) {
            velY = stepY;
        }
        // Position is restored. The trial only shapes velX and velY; the real move happens later
        // in runLogic through move().
        posX = prevX;
        posY = prevY;
        // Counters 59 and 60 veto motion. With equal speeds on both axes (a diagonal) both axes
        // are cancelled; otherwise 59 cancels x and 60 cancels y.
        if (counters[59] == 1 || counters[60] == 1) {
            if (GLLib.abs(velX) == GLLib.abs(velY)) {
                velX = 0;
                velY = 0;
            } else if (counters[59] == 1) {
                velX = 0;
            } else if (counters[60] == 1) {
                velY = 0;
            }
        }
        // Cells are refreshed again when the vertical velocity ended at zero.
        if (velY == 0) {
            updateCells();
        }
    }

    /**
     * Builds the player from its attribute row and gives it a 7 x 6 flag grid filled with -1.
     * Array.newInstance with dims {7, 6} yields byte[7][6]. Finally registers the player in pool
     * 0. The camera bounds start as the whole map and the weapons are loaded, with the grenades
     * that item 5's spare count gives.
     */
    public static Actor create(int index, short[] attributes) {
        PlayerEntity entity = new PlayerEntity();
        entity.configure(index, attributes);
        // camBounds must exist before the first canMove call, which compares areaBounds against
        // it.
        camBounds = new int[] {0, 0, DeviceConfig.getLayerWidth(0), DeviceConfig.getLayerHeight(0)};
        if (itemDefs != null) {
            // A new player starts with full loads of the weapons it carries (item 0 at first) and
            // the grenades item 5 gives; a checkpoint restore puts its own counts back afterwards.
            if (curItem < 0) {
                // With no weapon yet, item 0 becomes both the weapon in hand and the row render
                // draws.
                curItem = lastCategory = 0;
            }
            entity.loadItemState();
            // A stashed weapon gets a full clip and its spare clips from its own row; prevItem 2,
            // for example, reads itemDefs[14] and itemDefs[18].
            if (prevItem >= 0) {
                entity.counters[52] = itemDefs[prevItem * 7];
                entity.counters[53] = itemDefs[prevItem * 7 + 4];
            }
            entity.counters[42] = itemDefs.length > 39 ? itemDefs[39] : 0;
        }
        int[] dims = {7, 6};
        entity.flagGrid = (byte[][]) Array.newInstance(byte.class, dims);
        for (int i = 0; i < entity.flagGrid.length; i++) {
            for (int j = 0; j < entity.flagGrid[i].length; j++) {
                entity.flagGrid[i][j] = -1;
            }
        }
        Actor.addToPool(entity, 0);
        return entity;
    }

    /**
     * Stores the maximum through rotateLeft; getMaxHealth and every other reader undo it with
     * rotateRight.
     */
    public static void setMaxHealth(int value) {
        rotBits = ScreenController.rotateLeft(value);
    }

    /**
     * Decodes the stored maximum, subtracts amount, and stores the result encoded again.
     */
    public static void reduceMaxHealth(int amount) {
        rotBits = ScreenController.rotateLeft(ScreenController.rotateRight(rotBits) - amount);
    }

    /**
     * Folds the carrier's two animation rows onto one index: 1 to 6 and 8 to 13 map pairwise to 1
     * to 6 (10 gives 3), and anything else gives 0. updateCompanion adds 7 back while the carrier
     * is in state 2, and adds 200 or 207 to form the player's pose.
     */
    private static int toAimIndex(int anim) {
        int index = 0;
        switch (anim) {
            case 1:
            case 8:
                index = 1;
                break;
            case 2:
            case 9:
                index = 2;
                break;
            case 3:
            case 10:
                index = 3;
                break;
            case 4:
            case 11:
                index = 4;
                break;
            case 5:
            case 12:
                index = 5;
                break;
            case 6:
            case 13:
                index = 6;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Accepts angles 0 to 128 inclusive. State 68 only takes an aim point whose angle passes.
     */
    private static boolean isInRange(int angle) {
        return angle >= 0 && angle <= 128;
    }

    /**
     * Starts the throw state 27 when the target is not stunned, the mode is not 6 and counters[42]
     * still holds throws. prevState is set first because changeAction leaves prevState alone when
     * the current state is 6, 26, 27, 28 or 49. In any other state, changeAction overwrites it
     * with the current state anyway.
     */
    private void handleAltAction(int returnState) {
        if (!isTargetStunned() && gameMode != 6 && counters[42] > 0) {
            if (returnState != 27) {
                prevState = returnState;
            }
            if (target != null) {
                attachTo(target);
            }
            changeAction(27);
        }
    }

    /**
     * States 11, 12, 31, 32, 33 and 53. In these, useItem and the reload entry in changeAction
     * play animation 101 instead of 319, 56 or 102.
     */
    public static boolean isAttackState(int value) {
        boolean attack;
        switch (value) {
            case 11:
            case 12:
            case 31:
            case 32:
            case 33:
            case 53:
                attack = true;
                break;
            default:
                attack = false;
                break;
        }
        return attack;
    }

    /**
     * Handles the action key. returnState becomes prevState, so the firing, takedown or squad
     * state can return there. In mode 6 the key arms the squad. Otherwise a grabbable target gets
     * a takedown, and with ammunition left the player fires through state 6 at a frame aimed at
     * the target.
     */
    private void handleActionKey(int returnState) {
        if (gameMode == 6) {
            // The three squad members are created once, on the first squad press, with the values
            // 6013 and 6898 passed to createSquadMember.
            if (Actor.squadMembers == null) {
                Actor.squadMembers = new Actor[3];
                for (int i = 0; i < Actor.squadMembers.length; i++) {
                    Actor.squadMembers[i] = Actor.createSquadMember(i, 6013, 6898);
                    Actor.squadMembers[i].setActionMode(0);
                }
            }
            // The squad state is entered only if at least one member found a target. state is
            // written directly, so changeAction's prevState bookkeeping does not run; prevState is
            // therefore set by hand just before.
            if (countSquads() != 0) {
                if (returnState != 65) {
                    prevState = returnState;
                }
                squadState = -1;
                setAnim(291, 1);
                state = 65;
            }
        } else if (target == null && !suppressInput && (ScreenController.isTypeFourState() || ScreenController.isStateEight())) {
            setAnim(160, 1);
        } else {
            if (returnState != 6) {
                prevState = returnState;
            }
            if (target != null) {
                // In those scenes a solid, living, non-grabbable target also gets only animation
                // 160.
                if ((ScreenController.isTypeFourState() || ScreenController.isStateEight()) && !suppressInput && target.isSolid()
                        && !target.isDying() && !target.isGrabbable()) {
                    setAnim(160, 1);
                    return;
                }
                // Takedown: state 38, then animation 63 with finisher flag false when randomRange
                // returns 70 or more, otherwise animation 77 with finisher flag true.
                if (target.isSolid() && !target.isDying() && target.holder == null && target.isGrabbable()) {
                    changeAction(38);
                    attachTo(target);
                    if (GLLib.randomRange(0, 100) >= 70) {
                        setAnim(63, 1);
                        target.startFinisher(posX, posY, false);
                        return;
                    }
                    setAnim(77, 1);
                    target.startFinisher(posX, posY, true);
                    return;
                }
            }
            // Firing needs a round in the clip (counters[54]) or a spare clip (counters[55]).
            if (Actor.player.counters[54] != 0 || Actor.player.counters[55] != 0) {
                short[] frames = pickCellTable(curItem, false);
                Actor aimTarget = null;
                // A target with flag 16384 is not aimed at, and the frame then defaults to 0.
                if (target != null && !target.hasFlag(16384)) {
                    aimTarget = target;
                }
                int frame;
                // The aim frame is the direction sector from the muzzle height to the target's aim
                // point. States 11, 31, 32 and 53 use the alternate frame set and a fixed height
                // of 16896, which is what getRange gives for that set's animations; other states
                // use getRange(). Example: an angle of 72 gives (72 + 8) / 16 = 5, so item 0 fired
                // from state 0 plays frameSetA[5] = 9.
                switch (prevState) {
                    case 11:
                    case 31:
                    case 32:
                    case 53:
                        frames = pickCellTable(curItem, true);
                        if (aimTarget != null) {
                            frame = (GLLib.angle(aimTarget.posX - posX, aimTarget.posY - aimTarget.getRange() - (posY - 16896)) + (cellSize >> 1)) / cellSize % 16;
                            break;
                        }
                        frame = 0;
                        break;
                    case 39:
                    case 48:
                        if (aimTarget != null) {
                            frame = (GLLib.angle(aimTarget.posX - posX, aimTarget.posY - aimTarget.getRange() - (posY - getRange())) + (cellSize >> 1)) / cellSize % 16;
                            break;
                        }
                        frame = 0;
                        break;
                    default:
                        if (aimTarget != null) {
                            frame = (GLLib.angle(aimTarget.posX - posX, aimTarget.posY - aimTarget.getRange() - (posY - getRange())) + (cellSize >> 1)) / cellSize % 16;
                            break;
                        }
                        frame = 0;
                        break;
                }
                // An empty clip goes to reload (28) if spare clips remain, and back to prevState
                // otherwise. With rounds left, state 6 is written directly so the frame chosen
                // here is kept, instead of changeAction's own pick; this is skipped while the
                // weapon-swap animation 319 plays.
                if (Actor.player.counters[54] <= 0) {
                    Actor.player.counters[54] = 0;
                    if (Actor.player.counters[55] <= 0) {
                        changeAction(prevState);
                    } else {
                        changeAction(28);
                    }
                } else if (animId != 319) {
                    setAnim(frames[frame], 1);
                    state = 6;
                }
                if (target != null) {
                    attachTo(target);
                }
            }
        }
    }

    /**
     * Starts a one-tile grid step in direction 1 to 4 (negative y, negative x, positive y,
     * positive x). Grid cells are 40 units wide: posX 25600 gives (25600 >> 8) / 40 = 2. The step
     * needs an adjacent tile value v with (v - 6) % 9 == 0 (such as 6, 15 or 24) and a step-frame
     * tile three cells away. When it starts, the method sets the facing flag, the climb animation
     * (30, 31 or 32) and climbDir, and returns true.
     */
    private boolean tryMoveToCell(int direction) {
        int targetDx = 3;
        int edgeDy = -1;
        int targetDy = -3;
        boolean moved = true;
        int cellX = (posX >> 8) / 40;
        int cellY = (posY >> 8) / 40;
        int anim = 31;
        int edgeDx;
        switch (direction) {
            case 1:
                anim = 30;
                targetDx = 0;
                edgeDx = 0;
                break;
            case 2:
                targetDx = -3;
                edgeDx = -1;
                edgeDy = 0;
                targetDy = 0;
                break;
            case 3:
                anim = 32;
                targetDy = 3;
                edgeDy = 1;
                edgeDx = 0;
                targetDx = 0;
                break;
            case 4:
                targetDy = 0;
                edgeDy = 0;
                edgeDx = 1;
                break;
            default:
                targetDy = 0;
                targetDx = 0;
                edgeDy = 0;
                edgeDx = 0;
                break;
        }
        // For any other direction all offsets stay 0, so both tests look at the player's own tile.
        if ((ScreenController.getTileValueAt(edgeDx + cellX, edgeDy + cellY) - 6) % 9 == 0
                && Actor.isStepFrame(ScreenController.getTileValueAt(targetDx + cellX, targetDy + cellY))) {
            if (direction == 4) {
                clearFlags(1);
            } else if (direction == 2) {
                setFlags(1);
            }
            setAnim(anim, 1);
            climbDir = direction;
        } else {
            moved = false;
        }
        return moved;
    }

    /**
     * Adds one spare clip to the focus actor for a weapon it carries: counters[55] for the weapon
     * in hand, counters[53] for the stashed one. It returns true whenever item is either weapon,
     * even when the matching counter is -1 and is therefore skipped; any other item returns false.
     */
    public static boolean countItem(int item) {
        boolean counted;
        if (item != curItem && item != prevItem) {
            counted = false;
        } else {
            if (ScreenController.focusActor.counters[55] != -1 && item == curItem) {
                ScreenController.focusActor.counters[55]++;
            } else if (ScreenController.focusActor.counters[53] != -1 && item == prevItem) {
                ScreenController.focusActor.counters[53]++;
            }
            counted = true;
        }
        return counted;
    }

    /**
     * Called once per logic step with the current animation id.
     */
    private static void updateAnimSlot(int anim) {
        if (anim != 319) {
            lastCategory = curItem;
        } else if (anim == 319 && ScreenController.focusActor.frameIndex > 4) {
            lastCategory = curItem;
        }
    }

    /**
     * Weapon icon animation per item: 13 for item 0 and any unlisted item, then 22, 19, 16 and 25
     * for items 1 to 4. useItem shows the icon of the weapon being put away.
     */
    private static int getAnimBaseA(int idx) {
        int frame = 13;
        switch (idx) {
            case 1:
                frame = 22;
                break;
            case 2:
                frame = 19;
                break;
            case 3:
                frame = 16;
                break;
            case 4:
                frame = 25;
                break;
            default:
                break;
        }
        return frame;
    }

    /**
     * Same layout as getAnimBaseA with every value one higher: 14 by default, and 23, 20, 17 and
     * 26 for items 1 to 4.
     */
    static int getAnimBaseB(int idx) {
        int frame = 14;
        switch (idx) {
            case 1:
                frame = 23;
                break;
            case 2:
                frame = 20;
                break;
            case 3:
                frame = 17;
                break;
            case 4:
                frame = 26;
                break;
            default:
                break;
        }
        return frame;
    }

    /**
     * Strict on all four sides, so a point exactly on an edge counts as outside.
     */
    static boolean insideBox(int px, int py, int left, int right, int top, int bottom) {
        return px > left && px < right && py > top && py < bottom;
    }

    /**
     * Items outside 0 to 4, including -1 for no weapon, fall back to rows 0 and 1, the item 0
     * sets.
     */
    private static short[] pickCellTable(int item, boolean alternate) {
        int step;
        if (alternate) {
            step = 1;
        } else {
            step = 0;
        }
        return item >= 0 && item < 5 ? stepFrameTable[step + (item << 1)] : stepFrameTable[step];
    }

    /**
     * Adds member to the squad queue, which holds at most four; a member already queued is
     * ignored. The first member is made active (action 23 for enemies, 1 otherwise) and later ones
     * wait (22 or 0), matching what cycleQueue does as it rotates.
     */
    public static void addToQueue(Actor member) {
        if (squadCount < 4) {
            // The array is created on the first add, and squadCount is reset along with it.
            if (squad == null) {
                squad = new Actor[4];
                squadCount = 0;
            }
            for (int i = 0; i < squadCount; i++) {
                if (squad[i] == member) {
                    return;
                }
            }
            if (squadCount == 0) {
                member.changeAction(member.kind == KIND_ENEMY ? 23 : 1);
            } else {
                member.changeAction(member.kind == KIND_ENEMY ? 22 : 0);
            }
            member.setActive();
            squad[squadCount] = member;
            squadReady |= member.kind == KIND_PROP && member.stats[13] == 15;
            squadCount++;
        }
    }

    /**
     * Tests the point against a parallelogram slanted by the box height: the top edge runs from x1
     * to x2 - height and the bottom edge from x1 + height to x2. For x1 0, y1 0, x2 100, y2 20 the
     * corners are (0,0), (80,0), (100,20) and (20,20).
     */
    static boolean overlapsPolygon(int px, int py, int x1, int y1, int x2, int y2) {
        int[] vertices = new int[8];
        int height = y2 - y1;
        vertices[0] = x1;
        vertices[1] = y1;
        vertices[2] = x2 - height;
        vertices[3] = y1;
        vertices[4] = x2;
        vertices[5] = y2;
        vertices[6] = height + x1;
        vertices[7] = y2;
        return Actor.pointInPolygon(px, py, vertices);
    }

    // True for states whose animation drives the movement offsets.
    private boolean isAnimDriven() {
        boolean driven = true;
        // States 3, 4, 37, 42, 45 and 55 are always driven, and state 9 is driven except while
        // animation 25 plays. Every other state gives false, because isDropState can only be true
        // in state 9.
        switch (state) {
            case 3:
            case 4:
            case 37:
            case 42:
            case 45:
            case 55:
                break;
            case 9:
                if (animId != 25) {
                    break;
                }
                driven = false;
                break;
            default:
                if (isDropState()) {
                    break;
                }
                driven = false;
                break;
        }
        return driven;
    }

    /**
     * Heads for the point setMoveTarget stored in counters[13] and [14]. Within distance
     * fromFixed(5120) it snaps there, stops and returns true. Otherwise it turns toward the
     * target, sets a velocity of 5120 along the angle (scaled by the GLLib trig values and shifted
     * right by 8) for runLogic to apply, and returns false.
     */
    private boolean moveToTarget() {
        int targetX = counters[13];
        int targetY = counters[14];
        boolean arrived;
        if (Actor.distance(posX, posY, targetX, targetY) <= GLLib.fromFixed(5120)) {
            posX = targetX;
            posY = targetY;
            resetVelocity();
            arrived = true;
        } else {
            faceTowardX(targetX);
            int angle = GLLib.angle(targetX - posX, targetY - posY);
            setVelocity(GLLib.cos(angle) * 5120 >> 8, GLLib.sin(angle) * 5120 >> 8);
            arrived = false;
        }
        return arrived;
    }

    /**
     * Steers the tow in state 16, setting velocity from the held keys; the diagonal masks are
     * tested before the straight ones. The y speed is the x speed times tan(19), which gives a
     * shallow diagonal. counters[21] records the straight key mask last used, or 0 for a diagonal.
     * With no key held, the facing is set from the tertiary masks and the state returns to 15.
     */
    private void moveLeftRight() {
        int speedX = 3840;
        int speedY = GLLib.fromFixed(GLLib.tan(19) * 3840);
        // counters[30] halves both speeds. runLogic clears it after every pass, so it must be set
        // again each step to keep the slowdown.
        if (counters[30] == 1) {
            speedX = 1920;
            speedY >>= 1;
        }
        if (ScreenController.isSecondaryFlagSet(16350)) {
            if (inputHoldTicks < 0) {
                inputHoldTicks = 19;
            }
            if (ScreenController.isSecondaryFlagSet(2) || ScreenController.hasInputFlags(4112, 1028)) {
                setVelocity(-speedX, -speedY);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(128) || ScreenController.hasInputFlags(4112, 2304)) {
                setVelocity(-speedX, speedY);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(8) || ScreenController.hasInputFlags(8256, 1028)) {
                setVelocity(speedX, -speedY);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(512) || ScreenController.hasInputFlags(8256, 2304)) {
                setVelocity(speedX, speedY);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(1028)) {
                setVelocity(0, -speedY);
                counters[21] = 1028;
            } else if (ScreenController.isSecondaryFlagSet(2304)) {
                setVelocity(0, speedY);
                counters[21] = 2304;
            } else if (ScreenController.isSecondaryFlagSet(4112)) {
                setVelocity(-speedX, 0);
                counters[21] = 4112;
            } else if (ScreenController.isSecondaryFlagSet(8256)) {
                setVelocity(speedX, 0);
                counters[21] = 8256;
            }
        } else {
            if (ScreenController.isTertiaryFlagSet(4242)) {
                setFlags(1);
            } else if (ScreenController.isTertiaryFlagSet(8776)) {
                clearFlags(1);
            }
            changeAction(15);
        }
    }

    /**
     * Movement for state 12, which runs while grabbed is set. It works like moveLeftRight, but
     * also turns the player with the keys, drops stale contact, applies counters[47] and
     * counters[27], and resolves collision. With no key held the state goes back to 11.
     */
    private void moveWithCamera() {
        int speedX = 3840;
        int speedY = GLLib.fromFixed(GLLib.tan(19) * 3840);
        if (counters[30] == 1) {
            speedX = 1920;
            speedY >>= 1;
        }
        if (ScreenController.isSecondaryFlagSet(16350)) {
            // Contact is dropped only when no collision is found and the collided actor differs
            // from it.
            if (contactActor != null && Actor.checkCollision(areaBounds, this) == 0 && Actor.collidedActor != contactActor) {
                contactActor = null;
            }
            boolean wasFacingLeft = isFacingLeft();
            if (inputHoldTicks < 0) {
                inputHoldTicks = 19;
            }
            if (ScreenController.isSecondaryFlagSet(2) || ScreenController.hasInputFlags(4112, 1028)) {
                setFlags(1);
                setVelocity(-speedX, -speedY);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(128) || ScreenController.hasInputFlags(4112, 2304)) {
                setFlags(1);
                setVelocity(-speedX, speedY);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(8) || ScreenController.hasInputFlags(8256, 1028)) {
                clearFlags(1);
                setVelocity(speedX, -speedY);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(512) || ScreenController.hasInputFlags(8256, 2304)) {
                clearFlags(1);
                setVelocity(speedX, speedY);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(1028)) {
                setVelocity(0, -speedY);
                counters[21] = 1028;
            } else if (ScreenController.isSecondaryFlagSet(2304)) {
                setVelocity(0, speedY);
                counters[21] = 2304;
            } else if (ScreenController.isSecondaryFlagSet(4112)) {
                setFlags(1);
                setVelocity(-speedX, 0);
                counters[21] = 4112;
            } else if (ScreenController.isSecondaryFlagSet(8256)) {
                clearFlags(1);
                setVelocity(speedX, 0);
                counters[21] = 8256;
            }
            // With counters[47] set, any motion toward negative y cancels the whole velocity.
            if (counters[47] == 1 && velY < 0) {
                setVelocity(0, 0);
            }
            // A non-zero counters[27] replaces the x speed and keeps the y speed.
            if (counters[27] != 0) {
                setVelocity(counters[27], velY);
            }
            // Turning around stops this step's motion and, outside mode 6, picks a new closest
            // target; otherwise the walk animation is refreshed.
            if (wasFacingLeft != isFacingLeft() && counters[27] == 0) {
                resetVelocity();
                if (gameMode != 6) {
                    target = Actor.searchClosestTarget(this, -1, true, false);
                }
            } else {
                setStateAnim();
            }
            resolveCollision(areaBounds, true);
        } else {
            if (ScreenController.isTertiaryFlagSet(4242)) {
                setFlags(1);
            } else if (ScreenController.isTertiaryFlagSet(8776)) {
                clearFlags(1);
            }
            changeAction(11);
        }
    }

    /**
     * Moves in state 48 at the slow speed 1024. The animation for each key comes from zoneId and
     * the scene type: 112 in zone 6, otherwise 115 or 116, or their scene variants 168 and 169.
     * State 52 and animation 130, which checkLadder sets on the way into state 52, freeze it. With
     * no key held, the player waits for the animation to end and then enters state 39.
     */
    private void moveAndAttack() {
        int speedX = 1024;
        int speedY = GLLib.fromFixed(GLLib.tan(19) * 1024);
        if (counters[30] == 1) {
            speedX = 512;
            speedY >>= 1;
        }
        if (state != 52 && animId != 130) {
            if (ScreenController.isSecondaryFlagSet(16350)) {
                if (contactActor != null && Actor.checkCollision(areaBounds, this) == 0 && Actor.collidedActor != contactActor) {
                    contactActor = null;
                }
                boolean wasFacingLeft = isFacingLeft();
                if (inputHoldTicks < 0) {
                    inputHoldTicks = 19;
                }
                if (ScreenController.isSecondaryFlagSet(2) || ScreenController.hasInputFlags(4112, 1028)) {
                    if (zoneId == 6) {
                        setAnim(112, -1);
                    } else if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                        setAnim(116, -1);
                    } else {
                        setAnim(169, -1);
                    }
                    setVelocity(-speedX, -speedY);
                    counters[21] = 0;
                } else if (ScreenController.isSecondaryFlagSet(128) || ScreenController.hasInputFlags(4112, 2304)) {
                    if (zoneId == 6) {
                        setAnim(112, -1);
                    } else if (ScreenController.isTypeFourState()) {
                        setAnim(168, -1);
                    } else {
                        setAnim(115, -1);
                    }
                    setVelocity(-speedX, speedY);
                    counters[21] = 0;
                } else if (ScreenController.isSecondaryFlagSet(8) || ScreenController.hasInputFlags(8256, 1028)) {
                    if (zoneId == 6) {
                        setAnim(112, -1);
                    } else if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                        setAnim(116, -1);
                    } else {
                        setAnim(169, -1);
                    }
                    setVelocity(speedX, -speedY);
                    counters[21] = 0;
                } else if (ScreenController.isSecondaryFlagSet(512) || ScreenController.hasInputFlags(8256, 2304)) {
                    if (zoneId == 6) {
                        setAnim(112, -1);
                    } else if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                        setAnim(115, -1);
                    } else {
                        setAnim(168, -1);
                    }
                    setVelocity(speedX, speedY);
                    counters[21] = 0;
                } else if (ScreenController.isSecondaryFlagSet(1028)) {
                    setVelocity(0, -speedY);
                    if (zoneId == 6) {
                        setAnim(112, -1);
                    } else if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                        setAnim(116, -1);
                    } else {
                        setAnim(169, -1);
                    }
                    counters[21] = 1028;
                } else if (ScreenController.isSecondaryFlagSet(2304)) {
                    setVelocity(0, speedY);
                    if (zoneId == 6) {
                        setAnim(112, -1);
                    } else if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                        setAnim(115, -1);
                    } else {
                        setAnim(168, -1);
                    }
                    counters[21] = 2304;
                } else if (ScreenController.isSecondaryFlagSet(4112)) {
                    if (zoneId == 6) {
                        setAnim(112, -1);
                    } else if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                        setAnim(116, -1);
                    } else {
                        setAnim(169, -1);
                    }
                    if (zoneId == 6) {
                        setFlags(1);
                    }
                    setVelocity(-speedX, 0);
                    counters[21] = 4112;
                } else if (ScreenController.isSecondaryFlagSet(8256)) {
                    if (zoneId == 6) {
                        setAnim(112, -1);
                    } else if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                        setAnim(115, -1);
                    } else {
                        setAnim(168, -1);
                    }
                    if (zoneId == 6) {
                        setFlags(1);
                    }
                    setVelocity(speedX, 0);
                    counters[21] = 8256;
                }
                if (counters[27] != 0) {
                    setVelocity(counters[27], velY);
                }
                if (wasFacingLeft != isFacingLeft() && counters[27] == 0) {
                    resetVelocity();
                    if (gameMode != 6) {
                        target = Actor.searchClosestTarget(this, -1, true, false);
                    }
                }
                resolveCollision(areaBounds, true);
            } else {
                if (!ScreenController.isTertiaryFlagSet(4242)) {
                    ScreenController.isTertiaryFlagSet(8776);
                }
                if (isAnimDone() || frameIndex == getFrameCount() - 1) {
                    changeAction(39);
                }
            }
        }
    }

    /**
     * Running movement for states 1 and 54. Diagonals are scaled to 70 percent, so a base speed of
     * 5120 gives 3584 on x. After the velocity is set, counters[27] and counters[47] override it
     * as in moveWithCamera, and then the off-screen hint may fire. Releasing the keys while
     * counters[27] is 0 ends the run: to state 0, to state 11 with animation 148 if animation 3, 5
     * or 148 was playing, or to state 53 when fastRun is set.
     */
    private void moveRunning() {
        int speedX = 5120;
        if (fastRun) {
            speedX = 3840;
        }
        int speedY = GLLib.fromFixed(GLLib.tan(19) * speedX);
        if (counters[30] == 1) {
            speedY >>= 1;
            speedX >>= 1;
        }
        if (ScreenController.isSecondaryFlagSet(16350)) {
            if (contactActor != null && Actor.checkCollision(areaBounds, this) == 0 && Actor.collidedActor != contactActor) {
                contactActor = null;
            }
            boolean wasFacingLeft = isFacingLeft();
            if (inputHoldTicks < 0) {
                inputHoldTicks = 19;
            }
            if (ScreenController.isSecondaryFlagSet(2) || ScreenController.hasInputFlags(4112, 1028)) {
                setFlags(1);
                setVelocity(-(speedX * 70 / 100), -(speedY * 70 / 100));
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(128) || ScreenController.hasInputFlags(4112, 2304)) {
                setFlags(1);
                setVelocity(-(speedX * 70 / 100), speedY * 70 / 100);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(8) || ScreenController.hasInputFlags(8256, 1028)) {
                clearFlags(1);
                setVelocity(speedX * 70 / 100, -(speedY * 70 / 100));
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(512) || ScreenController.hasInputFlags(8256, 2304)) {
                clearFlags(1);
                setVelocity(speedX * 70 / 100, speedY * 70 / 100);
                counters[21] = 0;
            } else if (ScreenController.isSecondaryFlagSet(1028)) {
                setVelocity(0, -speedY);
                counters[21] = 1028;
            } else if (ScreenController.isSecondaryFlagSet(2304)) {
                setVelocity(0, speedY);
                counters[21] = 2304;
            } else if (ScreenController.isSecondaryFlagSet(4112)) {
                setFlags(1);
                setVelocity(-speedX, 0);
                counters[21] = 4112;
            } else if (ScreenController.isSecondaryFlagSet(8256)) {
                clearFlags(1);
                setVelocity(speedX, 0);
                counters[21] = 8256;
            }
            if (counters[27] != 0) {
                setVelocity(counters[27], velY);
            }
            if (counters[47] == 1 && velY < 0) {
                setVelocity(0, 0);
            }
            // Hint: when the main unit is on screen and the player runs past its bounds away from
            // it, three buttons are spawned 30 pixels apart along a diagonal through the player's
            // screen position. The camera is added back to give world coordinates.
            if (Actor.player.counters[61] != 1 && Actor.mainUnit != null && Actor.mainUnit.isOnScreen()
                    && (Actor.mainUnit.linkedActor != null || posX != Actor.mainUnit.counters[3])) {
                Actor.mainUnit.updateBounds(2);
                if ((velX > 0 && posX > Actor.mainUnit.bounds[2] || velX < 0 && posX < Actor.mainUnit.bounds[0]) && pulseCounter++ % 16 == 0) {
                    for (int i = 0; i < 3; i++) {
                        createButton(GLLib.toFixed(Actor.player.x + (i - 1) * 30) + ScreenController.cameraX,
                                GLLib.toFixed(Actor.player.y + (i - 1) * 30) + ScreenController.cameraY, true).setFlags(2097152);
                    }
                }
            }
            if (wasFacingLeft != isFacingLeft() && counters[27] == 0) {
                resetVelocity();
                if (gameMode != 6) {
                    target = Actor.searchClosestTarget(this, -1, true, false);
                }
            } else {
                setStateAnim();
            }
            resolveCollision(areaBounds, true);
        } else {
            if (ScreenController.isTertiaryFlagSet(4242)) {
                setFlags(1);
            } else if (ScreenController.isTertiaryFlagSet(8776)) {
                clearFlags(1);
            }
            if (counters[27] == 0) {
                if (!fastRun) {
                    if (animId != 5 && animId != 148 && animId != 3) {
                        changeAction(0);
                    } else {
                        setAnim(148, -1);
                        changeAction(11);
                    }
                } else {
                    setAnim(148, -1);
                    changeAction(53);
                }
            }
        }
    }

    /**
     * Picks the animation for the current state. A non-zero counters[27] forces 61, or row 1's
     * animation in type-four and state-eight scenes. Otherwise rows 0 and 1 are rewritten for the
     * scene (0 and 2 normally, 157 and 158 in those scenes unless input is suppressed) and the
     * state's row is played; states 51 and 54 keep their animation. Its callers run it in states
     * 0, 1, 12 and 54, all within the 18-row table.
     */
    private void setStateAnim() {
        if (counters[27] != 0) {
            if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                setAnim(61, -1);
            } else {
                setAnim(actionTable[1][0], -1);
            }
        } else if (state != 51 && state != 54) {
            if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight() || suppressInput) {
                actionTable[0][0] = 0;
                actionTable[1][0] = 2;
            } else {
                actionTable[0][0] = 157;
                actionTable[1][0] = 158;
            }
            setAnim(actionTable[state][0], actionTable[state][1]);
        }
    }

    static boolean isSpecialMode() {
        return false;
    }

    /**
     * Position bits in counters[56], written by updateNearbyTarget: 1 whenever a grip exists, 2
     * near the top, 4 and 8 the top corners, 16 near the bottom, 32 and 64 the bottom corners, 128
     * the left side, 256 the right side.
     */
    private boolean atTopLeft() {
        return (counters[56] & 4) != 0;
    }

    private boolean atTopRight() {
        return (counters[56] & 8) != 0;
    }

    private boolean atBottomLeft() {
        return (counters[56] & 0x20) != 0;
    }

    private boolean atBottomRight() {
        return (counters[56] & 0x40) != 0;
    }

    /**
     * Classifies the player against the box stored in ladderNode.parent's stats. Left of
     * stats[12], inside the span [stats[7], stats[13]), gives zone 1; right of stats[8] in that
     * span gives zone 2; at or below stats[13] gives zone 6; otherwise zoneId keeps its value.
     */
    private void checkLadder() {
        if (ladderNode != null) {
            Actor frame = ladderNode.parent;
            if (frame != null) {
                if (GLLib.fromFixed(posX) <= frame.stats[12] && GLLib.fromFixed(posY) >= frame.stats[7] && GLLib.fromFixed(posY) < frame.stats[13]) {
                    Actor.player.zoneId = 1;
                } else if (GLLib.fromFixed(posX) >= frame.stats[8] && GLLib.fromFixed(posY) >= frame.stats[7] && GLLib.fromFixed(posY) < frame.stats[13]) {
                    Actor.player.zoneId = 2;
                } else if (GLLib.fromFixed(posY) >= frame.stats[13]) {
                    Actor.player.zoneId = 6;
                }
                // Within 2 units of the bottom, state 48 moves on to 52 when either key test
                // passes: mask 2304 in zone 6, or mask 10560 outside zone 6, which also sets
                // animation 130 except in type-four scenes. Animation 130 already playing blocks
                // both tests. holdTicks restarts for state 52's hold count.
                if (GLLib.fromFixed(posY) >= frame.stats[13] - 2) {
                    if (state != 48 || Actor.player.zoneId != 6 || animId == 130 || !ScreenController.isSecondaryFlagSet(2304)) {
                        if (state != 48 || Actor.player.zoneId == 6 || animId == 130 || !ScreenController.isSecondaryFlagSet(10560)) {
                            return;
                        }
                        if (!ScreenController.isTypeFourState()) {
                            setAnim(130, -1);
                        }
                    }
                    changeAction(52);
                    holdTicks = 0;
                }
            }
        }
    }

    /**
     * Refreshes the slot stored in counters[44] once, then marks it -1 so the refresh is not
     * repeated. runLogic calls it after each shot.
     */
    private void releaseLock() {
        if (counters[44] >= 0) {
            ScreenController.refresh(counters[44]);
            counters[44] = -1;
        }
    }

    private boolean isGrabbing() {
        return grabbed != null;
    }

    public static int getMaxHealth() {
        return ScreenController.rotateRight(rotBits);
    }

    /**
     * Adds counters[50] health, capped at the maximum, and sets the regen counter to 64. With the
     * usual delay of 80 the next step comes 16 logic steps later; with the delay of 48 it comes on
     * the very next step. takeHit resets the counter to 0, so a hit restarts the full wait.
     */
    private void regenerate() {
        addHealth(counters[50]);
        if (ScreenController.rotateRight(groupId) > ScreenController.rotateRight(rotBits)) {
            setHealth(ScreenController.rotateRight(rotBits));
        }
        counters[49] = 64;
    }

    /**
     * Starts a roll (state 9, animation 25) toward a point 40960 to the side chosen by primary
     * press 1048576 or 2097152, and returns true; otherwise it returns false. Nothing starts while
     * counters[27] is non-zero or in mode 6.
     */
    private boolean tryClimb() {
        // While holding an edge (counters[39] is 1), the side code in counters[41] maps to a key
        // and a side bit: 4 to 4112 and bit 1, 0 to 8256 and bit 4, 6 to 1028 and bit 2, 2 to 2304
        // and bit 8. If that key is locked and the held object's stats[5] has the bit, no roll
        // starts.
        if (counters[39] == 1 && grabbed != null) {
            short sides = grabbed.parent.stats[5];
            int side = -1;
            int key;
            if (counters[41] == 4) {
                key = 4112;
                side = 1;
            } else if (counters[41] == 0) {
                key = 8256;
                side = 4;
            } else if (counters[41] == 6) {
                key = 1028;
                side = 2;
            } else if (counters[41] == 2) {
                key = 2304;
                side = 8;
            } else {
                key = 0;
            }
            if (side != -1 && ScreenController.isLockedFlagSet(key) && testBits(sides, side)) {
                return false;
            }
        }
        boolean rolled;
        if (counters[27] == 0 && gameMode != 6) {
            if (ScreenController.isPrimaryFlagSet(1048576)) {
                setFlags(1);
                if (isFacingLeft()) {
                    if (Actor.player.grabbed != null) {
                        // Facing left while holding, between the object's stats[7] and stats[13]
                        // on y, blocks the roll.
                        if (counters[39] == 1 && GLLib.fromFixed(posY) < grabbed.parent.stats[13] && GLLib.fromFixed(posY) > grabbed.parent.stats[7]) {
                            return false;
                        }
                        // Near an edge the start point is nudged: 4 units toward positive y at
                        // side code 6, and 8 units toward negative y at side code 2.
                        updateBounds(100);
                        if (GLLib.fromFixed(areaBounds[1]) <= grabbed.parent.stats[13] && counters[41] == 6) {
                            posY += GLLib.toFixed(4);
                        }
                        if (GLLib.fromFixed(areaBounds[3]) >= grabbed.parent.stats[7] && counters[41] == 2) {
                            posY -= GLLib.toFixed(8);
                        }
                    }
                    setAnim(25, 1);
                } else {
                    setAnim(25, 1);
                }
                // setMoveTarget stores the start and end points; changeAction(9) then turns them
                // into a per-frame step.
                setMoveTarget(isFacingLeft() ? posX - 40960 : posX + 40960, posY);
                changeAction(9);
                facingSide = 0;
                rolled = true;
            } else if (ScreenController.isPrimaryFlagSet(2097152)) {
                clearFlags(1);
                if (!isFacingLeft() && grabbed != null && counters[39] == 1) {
                    updateBounds(100);
                    if (GLLib.fromFixed(areaBounds[1]) <= grabbed.parent.stats[13] && counters[41] == 6) {
                        posY += GLLib.toFixed(4);
                    }
                    if (GLLib.fromFixed(areaBounds[3]) >= grabbed.parent.stats[7] && counters[41] == 2) {
                        posY -= GLLib.toFixed(8);
                    }
                }
                setAnim(25, 1);
                setMoveTarget(isFacingLeft() ? posX - 40960 : posX + 40960, posY);
                changeAction(9);
                facingSide = 1;
                rolled = true;
            } else {
                rolled = false;
            }
        } else {
            rolled = false;
        }
        return rolled;
    }

    /**
     * State 57. Tries to spawn 146 at the on-screen parent and, on success, releases the parent's
     * child. It then asks ScreenController.chooseOption on every step: results 0 and 1 both return
     * to idle, and any other result keeps the state, so the question is asked again.
     */
    private void handleMenuChoice() {
        if (parent != null && parent.isOnScreen()) {
            if (parent.trySpawn(146, parent.posX, parent.posY)) {
                parent.assignee.height = -20480;
                parent.releaseChildAndReset();
            }
            int result = ScreenController.chooseOption(16416, 50, 100, 15);
            if (result == 1) {
                returnToIdle();
            } else if (result == 0) {
                returnToIdle();
            }
        } else {
            returnToIdle();
        }
    }

    /**
     * State 58: moves 5120 toward positive y every step through move(), then clears the velocity
     * so runLogic's own movement pass does not repeat the move.
     */
    private void stepDown() {
        setVelocity(0, 5120);
        move();
        resetVelocity();
    }

    // Aims the mounted companion with the direction keys and mirrors its pose on the player.
    private void updateCompanion() {
        carrier.updateBounds(0);
        if (carrier != null && carrier.kind == 104 && carrier.state != 4) {
            // Arming: when mask 16416 is held or the carrier is in state 0, and the focus actor
            // allows aiming, counters[4] is set and carrier state 0 becomes 2.
            if ((ScreenController.isSecondaryFlagSet(16416) || carrier.state == 0) && ScreenController.focusActor.aimEnabled) {
                carrier.counters[4] = 1;
                if (!autoLink && carrier.state == 0) {
                    autoLink = true;
                }
                if (carrier.state == 0) {
                    carrier.state = 2;
                }
            }
            if (ScreenController.isSecondaryFlagSet(16350)) {
                // The aim point is kept in world units in carrier.counters[6] and [7]. It is
                // converted to view offsets, moved by 4096 per held key, and turned back into a
                // world point clamped to the view. For carriers with stats[12] of 5, y is also
                // kept no greater than carrier.posY - 35840.
                int offX = ScreenController.toViewX(carrier.counters[6]) << 8;
                int offY = ScreenController.toViewY(carrier.counters[7]) << 8;
                int prevAimX = offX + ScreenController.cameraX;
                int prevAimY = ScreenController.cameraY + offY;
                if (ScreenController.isSecondaryFlagSet(8776)) {
                    offX += 4096;
                }
                if (ScreenController.isSecondaryFlagSet(4242)) {
                    offX -= 4096;
                }
                if (ScreenController.isSecondaryFlagSet(1038)) {
                    offY -= 4096;
                }
                if (ScreenController.isSecondaryFlagSet(2944)) {
                    offY += 4096;
                }
                carrier.counters[8] = offX;
                carrier.counters[9] = offY;
                int aimX = offX + ScreenController.cameraX;
                int aimY = offY + ScreenController.cameraY;
                int clampedX = Actor.clamp(aimX, ScreenController.viewBounds[0], ScreenController.viewBounds[2]);
                int clampedY;
                if (carrier.stats[12] == 5) {
                    clampedY = Actor.clamp(aimY, ScreenController.viewBounds[1], carrier.posY - 35840);
                } else {
                    clampedY = Actor.clamp(aimY, ScreenController.viewBounds[1], ScreenController.viewBounds[3]);
                }
                // The angle is measured from the carrier's origin and must lie in the arc for the
                // carrier type. Type 0 accepts 0 to angleMax, 1 accepts 64 to 192, 2 accepts at
                // most 64 or at least 192, 3 accepts 128 to angleMax, 4 accepts 0 to 128, 5
                // accepts 149 to 234 and 6 accepts 32 to 85. A point at the player's bounds centre
                // (distance 0) is rejected.
                int angle = GLLib.angle(clampedX - carrier.origin[0], clampedY - carrier.origin[1]);
                boolean rejected;
                if (Actor.distance(clampedX, clampedY, bounds[0] + (bounds[2] - bounds[0] >> 1), bounds[1] + (bounds[3] - bounds[1] >> 1)) > 0) {
                    boolean allowed;
                    switch (carrier.stats[12]) {
                        case 0:
                            allowed = !(angle > GLLib.angleMax || angle < 0);
                            break;
                        case 1:
                            allowed = !(angle < 64 || angle > 192);
                            break;
                        case 2:
                            allowed = !(angle > 64 && angle < 192);
                            break;
                        case 3:
                            allowed = !(angle > GLLib.angleMax || angle < 128);
                            break;
                        case 4:
                            allowed = !(angle < 0 || angle > 128);
                            break;
                        case 5:
                            allowed = !(angle > 234 || angle < 149);
                            break;
                        case 6:
                            allowed = !(angle < 32 || angle > 85);
                            break;
                        default:
                            allowed = true;
                            break;
                    }
                    // An accepted point replaces the fallback; a rejected one leaves the previous
                    // aim point in place.
                    if (allowed) {
                        rejected = false;
                        prevAimY = clampedY;
                        prevAimX = clampedX;
                    } else {
                        rejected = true;
                    }
                } else {
                    rejected = true;
                }
                switch (carrier.stats[12]) {
                    case 5:
                        if (angle > 234 && (ScreenController.isSecondaryFlagSet(4242) || ScreenController.isSecondaryFlagSet(1542))) {
                            zoneBlocked = true;
                            break;
                        }
                        if (angle < 149 && (ScreenController.isSecondaryFlagSet(8776) || ScreenController.isSecondaryFlagSet(1038))) {
                            zoneBlocked = true;
                            break;
                        }
                        zoneBlocked = false;
                        break;
                    default:
                        break;
                }
                // zoneBlocked forces the new point and angle through even when the arc test
                // failed; otherwise the fallback point is used.
                if (zoneBlocked) {
                    rejected = false;
                } else {
                    clampedY = prevAimY;
                    clampedX = prevAimX;
                }
                carrier.counters[8] = clampedX - ScreenController.cameraX;
                carrier.counters[9] = clampedY - ScreenController.cameraY;
                carrier.counters[6] = clampedX;
                carrier.counters[7] = clampedY;
                // counters[10] is the aim distance from the origin plus 20.
                carrier.counters[10] = Actor.distance(clampedX, clampedY, carrier.origin[0], carrier.origin[1]) + 20;
                carrier.updateBounds(0);
                if (!rejected) {
                    carrier.counters[5] = angle;
                    carrier.faceTarget(this, carrier.counters[5]);
                }
            }
            if (carrier != null) {
                // The carrier's animation is derived again each step: the aim index, plus 7 while
                // the carrier is in state 2.
                int aimIndex = toAimIndex(carrier.animId);
                int offset = carrier.state == 2 ? 7 : 0;
                carrier.setAnim(offset + aimIndex, -1);
            }
            int poseIndex = carrier.animId;
            int poseBase = 207;
            if (carrier.counters[4] == 1) {
                if (carrier.state == 2) {
                    poseBase = 200;
                } else {
                    poseBase = 207;
                }
                poseIndex = toAimIndex(carrier.animId);
            }
            // The player's pose is 207 plus the carrier animation, or 200 or 207 plus the aim
            // index once armed. Poses 203 to 206 and poses above 209 put the player on layer 99;
            // all others on 100.
            setAnim(poseBase + poseIndex, -1);
            if (poseBase + poseIndex > 202 && poseBase + poseIndex <= 206 || poseBase + poseIndex > 209) {
                layer = 99;
            } else {
                layer = 100;
            }
            // The carrier follows the player's x. Its y is the player's minus 1 for angles 128 to
            // angleMax, and plus 1 for angles between 0 and 128.
            carrier.posX = posX;
            if (carrier.counters[5] >= 128 && carrier.counters[5] <= GLLib.angleMax) {
                carrier.posY = posY - 1;
            } else if (carrier.counters[5] > 0 && carrier.counters[5] < 128) {
                carrier.posY = posY + 1;
            }
            // Primary 16416 with no dialog open dismounts. The carrier returns to its resting
            // animation stats[5], the player's y becomes the carrier's y minus 3840 for type 4 or
            // plus 5120 otherwise, and state 0 is written directly.
            if (ScreenController.isPrimaryFlagSet(16416) && ScreenController.activeDialog == null) {
                carrier.state = 0;
                carrier.counters[4] = 0;
                carrier.setAnim(carrier.stats[5], -1);
                layer = 100;
                if (carrier.stats[12] == 4) {
                    posY = carrier.posY - 3840;
                } else {
                    posY = carrier.posY + 5120;
                }
                setAnim(0, -1);
                state = 0;
                ScreenController.clearSelection();
                carrier = null;
            }
        }
    }

    /**
     * Reacts to a fresh press. With counters[27] at 0, the effective test is mask 16416 tertiary
     * but not secondary and inputDelay at most 5. Once that test passes, the method returns true
     * in every case except a type-four or state-eight scene without a solid target, so callers
     * skip their other input handling.
     */
    private boolean tryInteract() {
        boolean handled = false;
        if ((!ScreenController.isSecondaryFlagSet(16416) || counters[27] != 0) && counters[27] == 0
                && ScreenController.isTertiaryFlagSet(16416) && ScreenController.inputDelay <= 5) {
            clearFlagEight();
            if (target == null) {
                target = Actor.searchClosestTarget(this, -1, true, false);
            }
            // With no solid target, a second search runs with toggleFlagB applied and the current
            // target's flag 2048 cleared; both are restored afterwards. A solid candidate within
            // distance 120 and 60 units on y becomes the target.
            if (target == null || !target.isSolid()) {
                if (ScreenController.isTypeFourState() || ScreenController.isStateEight()) {
                    return handled;
                }
                if (target != null) {
                    target.clearFlags(2048);
                }
                toggleFlagB();
                Actor candidate = Actor.searchClosestTarget(this, -1, true, false);
                toggleFlagB();
                if (target != null) {
                    target.setFlags(2048);
                }
                if (candidate != null && candidate.isSolid()) {
                    // The distance is measured to the player's y minus height, while the y gap
                    // uses posY alone, shifted right by 8.
                    int dist = Actor.distance(candidate.posX, candidate.posY, Actor.player.posX, Actor.player.posY - Actor.player.height);
                    int dy = GLLib.abs(candidate.posY - Actor.player.posY) >> 8;
                    if (dist <= 120 && dy <= 60) {
                        handled = true;
                    }
                    if (handled) {
                        target = candidate;
                        return true;
                    }
                    ScreenController.clearSelection();
                    toggleFlagB();
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Picks the health-bar frame from five equal bands of the maximum. With a maximum of 200 the
     * band is 40, so 130 health gives slot 3 and Actor.frameTable[3]. At full health the frame is
     * left as it was, and at 0 or below it becomes -1.
     */
    private static void updateHealthBar() {
        int step = ScreenController.rotateRight(rotBits) / 5;
        int slot = ScreenController.rotateRight(Actor.player.groupId) / step;
        if (ScreenController.rotateRight(Actor.player.groupId) > 0 && ScreenController.rotateRight(Actor.player.groupId) != ScreenController.rotateRight(rotBits)) {
            Actor.chooseFrame = Actor.frameTable[slot];
        } else if (ScreenController.rotateRight(Actor.player.groupId) <= 0) {
            Actor.chooseFrame = -1;
        }
    }

    // Gives each squad member its own target; returns how many found one.
    private static int countSquads() {
        int released = 0;
        int index = 0;
        int found = 0;
        while (index < 3) {
            // Each member in turn takes the closest target for the player. Flag 2048 is cleared on
            // each found target before the next search, and set back on every found target before
            // returning. The first member without a target stops the loop, so found counts a
            // leading run of members; the members after it keep their old targets.
            Actor.squadMembers[index].target = Actor.searchClosestTarget(Actor.player, -1, true, true);
            if (Actor.squadMembers[index].target != null) {
                Actor.squadMembers[index].target.clearFlags(2048);
                index++;
                found++;
                continue;
            }
            for (; released < found; released++) {
                Actor.squadMembers[released].target.setFlags(2048);
            }
            return found;
        }
        for (int i = 0; i < 3; i++) {
            Actor.squadMembers[i].target.setFlags(2048);
        }
        found = 3;
        return found;
    }

    /**
     * Runs every logic step. With clip and spare clips both empty and a stashed weapon that still
     * has rounds in counters[52], press 16416 swaps to it (useItem mode 2). Press 1 swaps weapons
     * outside mode 6 (mode 1). useItem ignores both when no weapon is stashed or canAct fails.
     */
    private void checkAutoAction() {
        if (counters[54] == 0 && counters[55] == 0 && prevItem != -1 && ScreenController.isPrimaryFlagSet(16416)
                && (counters[52] != 0 || counters[52] != 0)) {
            useItem(prevItem, 2);
        }
        if (ScreenController.isPrimaryFlagSet(1) && gameMode != 6) {
            useItem(prevItem, 1);
        }
    }

    /**
     * Without a target, an assignee whose stats[10] is neither 2 nor 4 is reset and released.
     */
    private void releaseAssigneeIfNoTarget() {
        if (target == null && assignee != null && assignee.stats[10] != 4 && assignee.stats[10] != 2) {
            ScreenController.resetSelectedItem(assignee);
            releaseChild();
        }
    }

    /**
     * State 60. While mask 13018 is held, the player moves 3072 per step (negative when 4242 is
     * also held) and never passes counters[48] on positive x. The parent is kept 1 unit further
     * along y, with matching animations 181 and 182. Without the mask both show 214 and 183.
     */
    private void startDash() {
        if (ScreenController.isFlagGroupSet(13018)) {
            clearFlags(1);
            if (ScreenController.isFlagGroupSet(4242)) {
                velX = -3072;
            } else {
                velX = 3072;
            }
            move();
            // move() already applied the step, so velX is cleared to keep runLogic from moving the
            // player again.
            velX = 0;
            if (posX > counters[48]) {
                posX = counters[48];
            }
            setAnim(181, -1);
            parent.posX = posX;
            parent.posY = posY + 1;
            parent.setAnim(182, -1);
        } else {
            setAnim(214, -1);
            parent.setAnim(183, -1);
        }
    }

    /**
     * Runs every logic step in type-four and state-eight scenes. A grabbable, solid, living target
     * while no key-item mode is active triggers spawn 16 at the aim height, shows the HUD message
     * for the assignee and releases it. In every other case the held items are released and the
     * selected item is reset.
     */
    private void handleGrab() {
        if (target != null) {
            if (target.isGrabbable() && target.isSolid() && !target.isDying() && !hasKeyItem()) {
                trySpawn(16, posX, posY - getRange());
                ScreenController.showDefaultHudMessage(assignee, false, true);
                releaseChildAndReset();
            } else {
                releaseHeld();
                ScreenController.resetSelectedItem(assignee);
            }
        } else {
            releaseHeld();
            ScreenController.resetSelectedItem(assignee);
        }
    }

    /**
     * True when the focus actor is in mode 63, 62, 61 or 47.
     */
    public static boolean hasKeyItem() {
        return ScreenController.focusActor.isMode(63) || ScreenController.focusActor.isMode(62)
                || ScreenController.focusActor.isMode(61) || ScreenController.focusActor.isMode(47);
    }

    /**
     * Tests x, then y, both from the same starting point. moveStep restores the position after
     * each trial, so only the adjusted velX and velY carry over, and the y trial sees the x
     * velocity the x trial left.
     */
    private void applyMove() {
        int prevX = posX;
        int prevY = posY;
        if (velX != 0) {
            moveStep(prevX, prevY, velX, 0, true);
        }
        if (velY != 0) {
            moveStep(prevX, prevY, 0, velY, false);
        }
    }

    /**
     * State 19: movement along a contact actor of kind 11 whose stats[6] is 23 or 24. Mask 9804
     * moves one way with flag 1 cleared, and 6546 the other way with flag 1 set, at 1024 per axis,
     * with the y sign set by the type. Passing the contact's stored limits (counters[3], [5] or
     * [7]) or leaving its range returns to state 0. Animation 2 plays while moving; with no key
     * held, the action key goes to handleActionKey.
     */
    private void handleSlide() {
        int anim = 0;
        if (ScreenController.isSecondaryFlagSet(16350)) {
            int nextAnim = 2;
            if (ScreenController.isSecondaryFlagSet(9804)) {
                clearFlags(1);
                boolean leave;
                if (contactActor != null && contactActor.kind == 11) {
                    if (contactActor.stats[6] == 23) {
                        leave = posY < contactActor.counters[5] && !contactActor.isInRangeOf(Actor.player);
                    } else {
                        leave = contactActor.stats[6] == 24 && posY > contactActor.counters[5] && !contactActor.isInRangeOf(Actor.player);
                    }
                } else {
                    leave = false;
                }
                if (leave) {
                    resetTicks();
                    changeAction(0);
                    ScreenController.focusActor.layer = 100;
                    nextAnim = 0;
                }
                if (contactActor != null && contactActor.stats[6] == 23) {
                    velY = -1024;
                    velX = 1024;
                } else if (contactActor != null && contactActor.stats[6] == 24) {
                    velY = 1024;
                    velX = 1024;
                }
            }
            if (ScreenController.isSecondaryFlagSet(6546)) {
                setFlags(1);
                boolean leave;
                if (contactActor != null && contactActor.kind == 11) {
                    if (contactActor.stats[6] == 23) {
                        leave = !(posY < contactActor.counters[7] && contactActor.isInRangeOf(Actor.player));
                    } else if (contactActor.stats[6] == 24 && posY > contactActor.counters[3] && contactActor.isInRangeOf(Actor.player)) {
                        leave = false;
                    } else {
                        leave = true;
                    }
                } else {
                    leave = true;
                }
                if (leave) {
                    layer = 100;
                    resetTicks();
                    changeAction(0);
                    ScreenController.focusActor.layer = 100;
                } else {
                    anim = nextAnim;
                }
                if (contactActor != null && contactActor.stats[6] == 23) {
                    velY = 1024;
                    velX = -1024;
                } else if (contactActor != null && contactActor.stats[6] == 24) {
                    velY = -1024;
                    velX = -1024;
                }
            } else {
                anim = nextAnim;
            }
        } else {
            resetTicks();
            if (ScreenController.isFlagGroupSet(16416)) {
                handleActionKey(state);
                return;
            }
        }
        setAnim(anim, 1);
    }

    private void handleWalk() {
        updateCells();
        int cell = cellIndices[8];
        if (cell == 1 || cell == 10 || cell == 19 || cell == 28 || cell == 37 || cell == 46 || cell == 61) {
            resetTicks();
            setAnim(0, 1);
            state = 0;
            climbDir = 0;
        } else {
            if (animId == 3 || animId == 148 || animId == 88) {
                resetTicks();
            }
            if ((animId == 148 || animId == 3) && isAnimDone()) {
                setAnim(88, -1);
            }
            if (ScreenController.isSecondaryFlagSet(16350) && Actor.isStepFrame(cellIndices[8])) {
                int cx = (posX >> 8) / 40;
                int cy = (posY >> 8) / 40;
                if (ScreenController.isSecondaryFlagSet(1038)) {
                    climbDir = 1;
                    if ((ScreenController.getTileValueAt(cx, cy) - 1) % 9 == 0) {
                        setAnim(0, 1);
                        state = 0;
                        resetTicks();
                        return;
                    }
                    if (Actor.isStepFrame(ScreenController.getTileValueAt(cx, cy - 1))) {
                        setAnim(5, 1);
                        velX = 0;
                        velY = -3840;
                    } else {
                        setAnim(148, -1);
                        resetTicks();
                    }
                }
                if (ScreenController.isSecondaryFlagSet(2944)) {
                    climbDir = 3;
                    if ((ScreenController.getTileValueAt(cx, cy) - 1) % 9 == 0) {
                        setAnim(0, 1);
                        state = 0;
                        resetTicks();
                        return;
                    }
                    if (Actor.isStepFrame(ScreenController.getTileValueAt(cx, cy + 1))) {
                        setAnim(5, 1);
                        velX = 0;
                        velY = 3840;
                    } else {
                        setAnim(148, -1);
                        resetTicks();
                    }
                }
                if (ScreenController.isSecondaryFlagSet(4242)) {
                    setFlags(1);
                    climbDir = 2;
                    if ((ScreenController.getTileValueAt(cx, cy) - 1) % 9 == 0) {
                        setAnim(0, 1);
                        state = 0;
                        resetTicks();
                        return;
                    }
                    if (Actor.isStepFrame(ScreenController.getTileValueAt(cx - 1, cy))) {
                        setAnim(5, 1);
                        velX = -3840;
                        velY = 0;
                    } else {
                        setAnim(148, -1);
                        resetTicks();
                    }
                }
                if (ScreenController.isSecondaryFlagSet(8776)) {
                    clearFlags(1);
                    climbDir = 4;
                    if ((ScreenController.getTileValueAt(cx, cy) - 1) % 9 == 0) {
                        setAnim(0, 1);
                        state = 0;
                        resetTicks();
                        return;
                    }
                    if (Actor.isStepFrame(ScreenController.getTileValueAt(cx + 1, cy))) {
                        setAnim(5, 1);
                        velX = 3840;
                        velY = 0;
                    } else {
                        setAnim(148, -1);
                        resetTicks();
                    }
                }
            }
            if (!isAnimDone() && animId == 5 && ScreenController.isSecondaryFlagSet(16350)) {
                if (climbDir == 2) {
                    velX = -3840;
                    velY = 0;
                } else if (climbDir == 4) {
                    velX = 3840;
                    velY = 0;
                } else if (climbDir == 1) {
                    velX = 0;
                    velY = -3840;
                } else if (climbDir == 3) {
                    velX = 0;
                    velY = 3840;
                }
            } else {
                setAnim(148, -1);
                state = 31;
                resetVelocity();
            }
            if (ScreenController.isFlagGroupSet(16416)) {
                resetTicks();
                handleActionKey(31);
            }
            if (ScreenController.isPrimaryFlagSet(262144) && !inputDisabled) {
                handleAltAction(state);
            }
        }
    }

    private void handleWait() {
        setAnim(156, 1);
        state = 0;
        if (ScreenController.isFlagGroupSet(16416)) {
            resetTicks();
            handleActionKey(33);
        }
    }

    private void handleSwing() {
        if (ScreenController.isSecondaryFlagSet(16350)) {
            updateCells();
            if (Actor.isStepFrame(cellIndices[8])) {
                resetTicks();
                if (ScreenController.isSecondaryFlagSet(1038)) {
                    velY = -2560;
                }
                if (ScreenController.isSecondaryFlagSet(2944)) {
                    velY = 2560;
                }
                if (ScreenController.isSecondaryFlagSet(4242)) {
                    setFlags(1);
                    velX = -3072;
                }
                if (ScreenController.isSecondaryFlagSet(8776)) {
                    clearFlags(1);
                    velX = 3072;
                }
                setAnim(5, -1);
                applyMove();
            }
            if (cellIndices[8] == 1) {
                setAnim(156, 1);
                state = 0;
                climbDir = 1;
                resetTicks();
                return;
            }
        } else {
            resetTicks();
            setAnim(88, -1);
            state = 31;
        }
        if (ScreenController.isFlagGroupSet(16416)) {
            resetTicks();
            handleActionKey(31);
        }
    }

    private void handleSearch() {
        climbing = true;
        if (ScreenController.isSecondaryFlagSet(16350)) {
            sequenceTick++;
            if (isAnimDone() && sequenceTick > 0) {
                updateCells();
                boolean moved;
                if (ScreenController.isSecondaryFlagSet(8256)) {
                    if ((cellIndices[11] - 6) % 9 == 0) {
                        moved = tryMoveToCell(4);
                    } else {
                        moved = false;
                    }
                } else if (ScreenController.isSecondaryFlagSet(1028)) {
                    if ((cellIndices[9] - 6) % 9 == 0) {
                        moved = tryMoveToCell(1);
                    } else {
                        moved = false;
                    }
                } else if (ScreenController.isSecondaryFlagSet(4112)) {
                    if ((cellIndices[10] - 6) % 9 == 0) {
                        moved = tryMoveToCell(2);
                    } else {
                        moved = false;
                    }
                } else if (ScreenController.isSecondaryFlagSet(2304) && (cellIndices[12] - 6) % 9 == 0) {
                    moved = tryMoveToCell(3);
                } else {
                    moved = false;
                }
                if (moved) {
                    Actor.player.changeAction(37);
                    sequenceTick = 0;
                    resetTicks();
                } else {
                    setAnim(155, -1);
                    setFrameIndex(getFrameCount() - 1);
                }
            }
        } else {
            sequenceTick = 0;
            setAnim(88, -1);
            state = 31;
        }
    }

    private void handleFinish() {
        updateScreenDelta();
        layer = 101;
        if (animId == 31 && !isFacingLeft() && frameIndex >= 5 && Actor.player.counters[38] == 0) {
            layer = 99;
            if (hasNearbyTarget()) {
                layer = 100;
            }
            if (ScreenController.isStateSeven()) {
                layer = 100;
            }
            if (Actor.mainUnit != null) {
                Actor.mainUnit.updateBounds(2);
                if (Actor.rectsOverlap(Actor.player.bounds, Actor.mainUnit.bounds)) {
                    layer = 100;
                }
            }
        }
        if (animId == 30 && frameIndex >= 5) {
            layer = 99;
        }
        if (counters[51] == 1) {
            layer = 100;
        }
        if (counters[51] == 2 && animId == 32 && frameIndex >= 5) {
            layer = 101;
        }
        if (frameIndex == 8) {
            ScreenController.playSound(55);
        }
        if (isAnimDone()) {
            counters[51] = 0;
            layer = 100;
            climbing = false;
            updateCells();
            if (grabbed != null) {
                changeAction(11);
            } else if (ScreenController.isSecondaryFlagSet(16350)) {
                resetTicks();
                switch (climbDir) {
                    case 1:
                        if (ScreenController.isSecondaryFlagSet(1028)) {
                            changeAction(1);
                            break;
                        }
                        setAnim(0, -1);
                        state = 0;
                        break;
                    case 2:
                        setAnim(0, -1);
                        state = 0;
                        break;
                    case 3:
                        if (ScreenController.isSecondaryFlagSet(2304)) {
                            changeAction(1);
                            break;
                        }
                        setAnim(0, -1);
                        state = 0;
                        break;
                    case 4:
                        setAnim(0, -1);
                        state = 0;
                        break;
                    default:
                        if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                            setAnim(0, -1);
                        } else {
                            setAnim(157, -1);
                        }
                        state = 0;
                        break;
                }
            } else if (grabbed != null) {
                changeAction(11);
            } else {
                if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                    setAnim(0, -1);
                } else {
                    setAnim(157, -1);
                }
                state = 0;
                resetTicks();
            }
        }
    }

    private void handleAttack() {
        if (!tryClimb()) {
            checkLadder();
            if (zoneId == 1) {
                clearFlags(1);
            } else if (zoneId == 2) {
                setFlags(1);
            }
            switch (subState) {
                case 0:
                    if (ScreenController.isFlagGroupSet(16350)) {
                        if (ladderNode == null) {
                            changeAction(1);
                        } else {
                            changeAction(48);
                        }
                        lastHit = null;
                    } else if (ScreenController.isFlagGroupSet(16416)) {
                        int anim = 76;
                        if (zoneId == 6 || zoneId == 5) {
                            anim = 111;
                        }
                        if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                            setAnim(anim, 1);
                            subState = 2;
                        } else {
                            applyKnockback(false);
                            handleActionKey(39);
                        }
                    }
                    if (isAnimDone()) {
                        int anim = 58;
                        if (ScreenController.isTypeFourState() || ScreenController.isStateEight()) {
                            anim = 162;
                        }
                        if (zoneId != 6) {
                            clearFlags(1);
                        }
                        setAnim(zoneId == 6 || zoneId == 5 ? 106 : anim, -1);
                        subState = 1;
                    }
                    break;
                case 1:
                    if (ScreenController.isFlagGroupSet(16416)) {
                        int anim = 76;
                        if (zoneId == 6 || zoneId == 5) {
                            anim = 111;
                        }
                        if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                            setAnim(anim, 1);
                            subState = 2;
                            break;
                        }
                        applyKnockback(false);
                        handleActionKey(39);
                        break;
                    }
                    if (ScreenController.isFlagGroupSet(16350)) {
                        if (ladderNode == null) {
                            changeAction(1);
                        } else {
                            changeAction(48);
                        }
                        lastHit = null;
                        break;
                    }
                    if (ScreenController.isPrimaryFlagSet(262144) && !inputDisabled) {
                        handleAltAction(state);
                    }
                    break;
                case 2:
                    if (ScreenController.isFlagGroupSet(16350)) {
                        if (ladderNode == null) {
                            changeAction(1);
                        } else {
                            changeAction(48);
                        }
                        lastHit = null;
                    }
                    if (isAnimDone()) {
                        applyKnockback(false);
                        handleActionKey(39);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void handleTalk() {
        if (animId == 63 && frameIndex == 8 || animId == 77 && frameIndex == 2) {
            ScreenController.playSound(29);
        }
        if (isAnimDone()) {
            changeAction(0);
        }
    }

    public static void clearQueue() {
        if (squad != null) {
            for (int i = 0; i < squadCount; i++) {
                squad[i].changeAction(22);
                squad[i].clearFlags(160);
                squad[i] = null;
            }
        }
        squad = null;
        squadCount = 0;
        squadIndex = 0;
        squadReady = false;
    }

    public static void cycleQueue() {
        if (squad != null) {
            if (squad[squadIndex].kind == KIND_ENEMY) {
                squad[squadIndex].changeAction(22);
            } else {
                squad[squadIndex].changeAction(0);
            }
            if (++squadIndex >= squadCount) {
                squadIndex = 0;
            }
            if (squad[squadIndex].kind == KIND_ENEMY) {
                squad[squadIndex].changeAction(23);
            } else {
                squad[squadIndex].changeAction(1);
            }
            Actor.spriteCtl[3].setAnim(0, -1);
            Actor.spriteCtl[4].setAnim(-1, -1);
            Actor.phase = 1;
        }
    }

    public static int maxQueueY() {
        int bottom = 0;
        for (int i = 0; i < squadCount; i++) {
            Actor member = squad[i];
            member.updateBounds(2);
            if (bottom < member.bounds[3]) {
                bottom = member.bounds[3];
            }
        }
        return GLLib.fromFixed(bottom - ScreenController.cameraY);
    }

    private void handleScroll() {
        if (Actor.canvasFront != null) {
            ScreenController.setCameraMode(6);
            ScreenController.velocityY = 0;
            if (ScreenController.isSecondaryFlagSet(1028)) {
                ScreenController.velocityY = -5120;
                if (ScreenController.cameraY <= Actor.savedTargetY) {
                    ScreenController.cameraY = Actor.savedTargetY;
                    ScreenController.velocityY = 0;
                }
                if (ScreenController.velocityY != 0 && effectActor != null) {
                    effectActor.posY -= 5120;
                }
            }
            if (ScreenController.isSecondaryFlagSet(2304)) {
                ScreenController.velocityY = 5120;
                if (ScreenController.cameraY >= Actor.savedCamY) {
                    ScreenController.cameraY = Actor.savedCamY;
                    ScreenController.velocityY = 0;
                }
                if (ScreenController.velocityY != 0 && effectActor != null) {
                    effectActor.posY += 5120;
                }
            }
            if (cooldown > 0) {
                cooldown--;
            }
            if (ScreenController.isSecondaryFlagSet(16416)) {
                if (!Actor.isLateGame()) {
                    Actor.adjustZoom(6);
                }
            } else if (!Actor.isLateGame()) {
                Actor.adjustZoom(-6);
            } else {
                Actor.gameTime = 0;
                GLLib.toFixed(30);
                if (effectActor != null) {
                    ScreenController.playSound(45);
                    Actor flare = Actor.spawn(0, 0, 46, -1, 0, layer, stats[11]);
                    flare.setAnim(squadFrames[0], 1);
                    flare.counters = new int[5];
                    flare.stats[11] = 800;
                    flare.layer = 101;
                    flare.posX = ScreenController.viewBounds[0] + 102400;
                    flare.posY = ScreenController.viewBounds[3];
                    flare.counters[1] = ScreenController.viewBounds[0] + 102400;
                    flare.counters[2] = ScreenController.viewBounds[3] - 61440;
                    int dist = Actor.distance(flare.posX, flare.posY, flare.counters[1], flare.counters[2]);
                    flare.counters[4] = flare.counters[3] = (dist << 8) / 53;
                }
            }
        }
    }

    private void startCutscene() {
        cameraMoving = true;
        GLLib.setRenderFlag(4);
        ScreenController.setCameraMode(7);
        if (target == null) {
            cameraState = 0;
        } else {
            cameraState = 3;
            panY = 0;
            panX = 0;
        }
        state = 70;
    }

    private void panCamera() {
        panY = 0;
        panX = 0;
        if (ScreenController.isSecondaryFlagSet(4242)) {
            panX -= 3584;
        }
        if (ScreenController.isSecondaryFlagSet(8776)) {
            panX += 3584;
        }
        if (ScreenController.isSecondaryFlagSet(1038)) {
            panY -= 3584;
        }
        if (ScreenController.isSecondaryFlagSet(2944)) {
            panY += 3584;
        }
    }

    private void updateCutscene() {
        switch (cameraState) {
            case 0:
                GLLib.setRenderFlag(4);
                if (!ScreenController.isPrimaryFlagSet(1) && ScreenController.getCameraMode() != 5) {
                    if (ScreenController.isSecondaryFlagSet(16350)) {
                        shakeTicks = 0;
                        shakeDirY = 0;
                        shakeDirX = 0;
                        panCamera();
                    } else {
                        if (shakeTicks == 0) {
                            shakeDirX = shakeDirX <= 0 ? 1 : -1;
                            shakeDirY = shakeDirY <= 0 ? 1 : -1;
                            shakeDirY *= GLLib.randomRange(1, 3);
                        }
                        shakeTicks++;
                        panX /= 2;
                        panY /= 2;
                    }
                    if (GLLib.frameCounter % 4 == 0) {
                        ScreenController.cameraY += shakeDirX;
                        ScreenController.cameraX += shakeDirY;
                        if (shakeTicks > 5) {
                            shakeTicks = 0;
                        }
                    }
                    if (ScreenController.isPrimaryFlagSet(16416)) {
                        cameraState = 2;
                        ScreenController.playSound(57);
                        this.probeX = ScreenController.cameraX + 102400;
                        this.probeY = ScreenController.cameraY + 61440;
                        int hitZone = 5;
                        for (int i = 0; i < Actor.gameObjectCount; i++) {
                            Actor o = Actor.gameObjects[i];
                            if (o.kind != 25 || o.stats[16] != 1 || !Actor.overlapsRect(this.probeX, this.probeY, o.bounds)) {
                                if (o.kind == KIND_ENEMY && !Actor.isIgnoredTarget(o) && !o.isOutOfReach(false)) {
                                    int shotX = this.probeX;
                                    int shotY = this.probeY;
                                    o.updateBounds(100);
                                    o.updateBounds(2);
                                    int[] box = o.bounds;
                                    box[0] = o.areaBounds[0];
                                    box[2] = o.areaBounds[2];
                                    int height = box[3] - box[1];
                                    int headEnd = box[1] + height * 3 / 10;
                                    int bodyEnd = box[1] + height * 6 / 10;
                                    int feetEnd = height + box[1];
                                    int width = box[2] - box[0];
                                    int innerRight = box[2] - width * 3 / 10;
                                    int innerLeft = box[0] + width * 3 / 10;
                                    int legsRight = o.bounds[2] - width * 3 / 10;
                                    int legsLeft = width * 5 / 10 + o.bounds[0];
                                    if (Actor.containsPoint(shotX, shotY, box)) {
                                        if (shotY < headEnd) {
                                            hitZone = 0;
                                        } else if (shotY >= headEnd && shotY <= bodyEnd) {
                                            if (shotX >= innerLeft && shotX <= innerRight) {
                                                hitZone = 1;
                                            } else {
                                                hitZone = 4;
                                            }
                                        } else if (shotY > bodyEnd && shotY <= feetEnd && (shotX < legsLeft || shotX > legsRight)) {
                                            hitZone = 2;
                                        } else {
                                            hitZone = 5;
                                        }
                                    } else {
                                        hitZone = 5;
                                    }
                                    if (hitZone != 5) {
                                        if (ScreenController.bloodEnabled) {
                                            switch (hitZone) {
                                                case 0:
                                                    o.setHealth(0);
                                                    o.setAnim(36, 1);
                                                    break;
                                                case 1:
                                                    o.setHealth(0);
                                                    o.setAnim(157, 1);
                                                    break;
                                                case 2:
                                                    o.setHealth(0);
                                                    o.setAnim(159, 1);
                                                    break;
                                                case 4:
                                                    o.setHealth(0);
                                                    o.setAnim(158, 1);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            o.setHealth(0);
                                            o.setAnim(157, 1);
                                        }
                                        o.changeAction(210);
                                        if (o.hasActionMode()) {
                                            o.clearActionMode(true);
                                        }
                                    } else {
                                        int[] nearBox = o.bounds;
                                        nearBox[0] = o.bounds[0] - 20480;
                                        nearBox[1] = o.bounds[1] - 20480;
                                        nearBox[2] = o.bounds[2] + 20480;
                                        nearBox[3] = o.bounds[3] + 20480;
                                        if (Actor.overlapsRect(this.probeX, this.probeY, nearBox)) {
                                            Actor.attackMode = 2;
                                        }
                                    }
                                } else {
                                    if (o.kind == KIND_PLATFORM && Actor.overlapsRect(this.probeX, this.probeY, o.bounds) && o.hasFlag(2048)) {
                                        o.selectRecovery(300);
                                    }
                                    if (o.isGrounded() && Actor.overlapsRect(this.probeX, this.probeY, o.bounds) && o.hasFlag(2048)) {
                                        o.detonate();
                                    }
                                }
                            }
                        }
                        if (hitZone == 5) {
                            Actor.createUnitEx(38, 24, this.probeX, this.probeY, 101, 0);
                        }
                        shakeDirX = -5;
                        shakeTicks = 0;
                    }
                    break;
                }
                cameraState = 1;
                break;
            case 1:
                endCutscene();
                break;
            case 2:
                GLLib.setRenderFlag(4);
                if (ScreenController.isPrimaryFlagSet(1)) {
                    cameraState = 1;
                    break;
                }
                shakeTicks++;
                if (shakeTicks > 3) {
                    shakeDirX = 3;
                }
                if (shakeTicks > 6) {
                    cameraState = 0;
                    break;
                }
                ScreenController.cameraY += shakeDirX << 8;
                break;
            case 3: {
                GLLib.setRenderFlag(4);
                int centerX = ScreenController.cameraX + 102400;
                int centerY = ScreenController.cameraY + 61440;
                int stepX = 2560;
                int stepY = 2560;
                if (target != null) {
                    int goalX = target.posX;
                    int goalY = target.posY - 10240;
                    int dist = Actor.distance(centerX, centerY, goalX, goalY);
                    int dx = centerX - goalX >> 8;
                    int dy = centerY - goalY >> 8;
                    if (GLLib.abs(dx) <= 10) {
                        stepX = 0;
                    } else if (dx > 0) {
                        stepX = -2560;
                    }
                    if (GLLib.abs(dy) <= 10) {
                        stepY = 0;
                    } else if (dy > 0) {
                        stepY = -2560;
                    }
                    if (dist <= 14) {
                        cameraState = 0;
                        break;
                    }
                    ScreenController.cameraX = stepX + ScreenController.cameraX;
                    ScreenController.cameraY += stepY;
                    break;
                }
                cameraState = 0;
                break;
            }
            default:
                break;
        }
    }

    private void handleSquad() {
        if (squadState == -1) {
            squadState = countSquads();
        }
        if (squadState == 0) {
            changeAction(0);
        } else if (Actor.squadMembers[squadState - 1].state == 2) {
            changeAction(66);
        } else if (ScreenController.isSecondaryFlagSet(16416)) {
            if (Actor.squadMembers[squadState - 1].state == 0) {
                for (int i = 0; i < squadState; i++) {
                    Actor.squadMembers[i].setActionMode(1);
                }
            }
        } else {
            boolean firing = false;
            for (int i = 0; i < squadState; i++) {
                if (Actor.squadMembers[i].state == 2) {
                    firing = true;
                } else {
                    Actor.squadMembers[i].setActionMode(0);
                }
            }
            if (firing) {
                changeAction(66);
            } else {
                changeAction(0);
                squadState = -1;
            }
        }
    }

    private void handleSquadMove() {
        groupFormation(Actor.squadMembers);
        if (isAnimDone()) {
            changeAction(0);
            for (int i = 0; i < 3; i++) {
                Actor.squadMembers[i].setActionMode(0);
            }
        }
    }

    private boolean moveAlongPath(int targetX, int targetY, int stepX, int stepY) {
        boolean done;
        if (posX == targetX && posY == targetY) {
            done = true;
        } else {
            int angle = GLLib.angle(targetX - posX, targetY - posY);
            velX = stepX;
            velY = stepY;
            posX += velX;
            posY += velY;
            updateCells();
            velX = 0;
            velY = 0;
            int range = (GLLib.cos(angle) != 0 ? (stepX << 8) / GLLib.cos(angle) : (stepY << 8) / GLLib.sin(angle)) >> 8;
            if (GLLib.abs(posX - targetX >> 8) <= range && GLLib.abs(posY - targetY >> 8) <= range) {
                posX = targetX;
                posY = targetY;
                updateCells();
                done = true;
            } else {
                done = false;
            }
        }
        return done;
    }

    @Override
    final void setAnim(int nextAnim, int mode) {
        if (ScreenController.isEventState()) {
            super.setAnim(nextAnim, mode);
        } else if (!ScreenController.isTypeFourState() || animId != 26) {
            if (gameMode == 6) {
                switch (nextAnim) {
                    case 0:
                        nextAnim = 270;
                        break;
                    case 1:
                    case 2:
                        nextAnim = 265;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        nextAnim = 272;
                        break;
                    default:
                        break;
                }
            }
            if (nextAnim != animId) {
                lastFrame = 0;
            }
            boolean restarted = nextAnim >= 0 && animId >= 0 && (isAnimDone() || nextAnim != animId);
            super.setAnim(nextAnim, mode);
            if (restarted) {
                frameTime = GLLib.frameTime;
                visible = isAnimDriven();
                if (visible) {
                    int offX = GLLib.toFixed(sprite.getFrameX(nextAnim, 0));
                    int offY = GLLib.toFixed(sprite.getFrameY(nextAnim, 0));
                    int prevVelX = velX;
                    setVelocity((isFacingLeft() ? -offX : offX) + prevVelX, offY + velY);
                    Actor.updateMovement(false, this);
                    resetVelocity();
                }
            }
        }
    }

    public final int resolveCollision(int[] box, boolean keepContact) {
        int result = Actor.checkCollision(box, this);
        switch (result) {
            case 0:
                if (!keepContact || pickupTarget != null) {
                    resetVelocity();
                    pickupTarget = null;
                }
                ScreenController.playSound(55);
                break;
            case 1:
            case 2:
                pickupTarget = Actor.collidedActor;
                if (result == 1) {
                    setFlags(1);
                    break;
                }
                clearFlags(1);
                break;
            case 3:
                pickupTarget = Actor.collidedActor;
                break;
            case 4:
                resetVelocity();
                pickupTarget = Actor.collidedActor;
                break;
            case 8:
                resetVelocity();
                pickupTarget = null;
                break;
            default:
                break;
        }
        return result;
    }

    public final void setMoveTarget(int targetX, int targetY) {
        counters[0] = posX;
        counters[1] = posY;
        counters[13] = targetX;
        counters[14] = targetY;
    }

    public final void useItem(int item, int mode) {
        boolean weaponChanged = false;
        if (canAct()) {
            int icon;
            switch (mode) {
                case 0:
                    icon = getAnimBaseA(curItem);
                    if (prevItem == -1) {
                        prevItem = curItem;
                        counters[52] = counters[54];
                        counters[53] = counters[55];
                    }
                    curItem = item;
                    ScreenController.focusActor.loadItemState();
                    ScreenController.itemSwitchDelay = 24;
                    break;
                case 1:
                    if (prevItem != -1) {
                        icon = getAnimBaseA(curItem);
                        prevItem = curItem;
                        curItem = item;
                        int savedAmmo = counters[52];
                        int savedClips = counters[53];
                        counters[52] = counters[54];
                        counters[53] = counters[55];
                        counters[54] = savedAmmo;
                        counters[55] = savedClips;
                        itemAnim = itemDefs[curItem * 7 + 1];
                        break;
                    }
                    return;
                case 2:
                    if (prevItem != -1) {
                        icon = getAnimBaseA(curItem);
                        prevItem = curItem;
                        curItem = item;
                        int savedAmmo = counters[52];
                        int savedClips = counters[53];
                        counters[52] = counters[54];
                        counters[53] = counters[55];
                        counters[54] = savedAmmo;
                        counters[55] = savedClips;
                        itemAnim = itemDefs[curItem * 7 + 1];
                        break;
                    }
                    return;
                default:
                    icon = 0;
                    break;
            }
            if (ScreenController.weaponIcon == null) {
                ScreenController.leftIcon = new DeviceConfig(ScreenController.sprites[14], 0, 0);
                ScreenController.weaponIcon = new DeviceConfig(ScreenController.sprites[14], 0, 0);
                ScreenController.rightIcon = new DeviceConfig(ScreenController.sprites[14], 0, 0);
            }
            if (ScreenController.rightIcon != null) {
                ScreenController.rightIcon.setAnimation(32, 1);
            }
            switch (item) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    counters[57] = 0;
                    weaponChanged = true;
                    break;
                default:
                    break;
            }
            if (weaponChanged) {
                ScreenController.playSound(25);
                if (isAttackState(state)) {
                    setAnim(101, 1);
                } else {
                    setAnim(319, 1);
                }
            }
            ScreenController.weaponIcon.setAnimation(icon, 1);
        }
    }

    // Classifies the player's position around the held object into edge flags in counters[56].
    final void updateNearbyTarget(boolean primary) {
        Actor grip;
        if (primary) {
            grip = this.grabbed;
        } else {
            grip = grabbed2;
        }
        if (grip != null) {
            counters[56] = 1;
            Actor frame = grip.parent;
            Actor current;
            if (primary) {
                current = this.grabbed;
            } else {
                current = grabbed2;
            }
            if (current != null) {
                short edgeSides = 0;
                if (current.parent != null) {
                    edgeSides = current.parent.stats[5];
                }
                if (counters[56] == 0) {
                    counters[56] = 1;
                }
                Actor edges = current.parent;
                counters[39] = 2;
                counters[41] = -1;
                int margin = testBits(edgeSides, 5) ? 3 : 0;
                pushFlags = 0;
                int cellY = GLLib.fromFixed(posY);
                int cellX = GLLib.fromFixed(posX);
                short top = edges.stats[9];
                short bottom = edges.stats[11];
                int rightMin = GLLib.min(edges.stats[8], edges.stats[10]);
                int rightMax = GLLib.max(edges.stats[8], edges.stats[10]);
                int leftMin = GLLib.min(edges.stats[6], edges.stats[12]);
                int leftMax = GLLib.max(edges.stats[6], edges.stats[12]);
                short topLeft = edges.stats[6];
                short topRight = edges.stats[8];
                short bottomLeft = edges.stats[12];
                short bottomRight = edges.stats[10];
                if (cellX < leftMin || cellX > rightMax) {
                    margin = 12;
                }
                boolean isNearTop = cellY <= top;
                boolean isNearBottom = cellY >= bottom;
                boolean leftOfTop = cellX < topLeft;
                boolean rightOfTop = cellX > topRight;
                boolean leftOfBottom = cellX < bottomLeft;
                boolean rightOfBottom = cellX > bottomRight;
                boolean isNearLeft = cellX > leftMin - margin && cellX < leftMax;
                boolean isNearRight = cellX > rightMin + margin;
                int topDist = GLLib.abs(cellY - top);
                int bottomDist = GLLib.abs(cellY - bottom);
                int leftDist = GLLib.abs(cellX - leftMax);
                int rightDist = GLLib.abs(cellX - rightMax);
                if (!isNearTop && !isNearBottom && !isNearLeft && !isNearRight) {
                    if (topDist <= bottomDist && topDist <= leftDist && topDist <= rightDist) {
                        isNearTop = true;
                    } else if (bottomDist <= topDist && bottomDist <= leftDist && bottomDist <= rightDist) {
                        isNearBottom = true;
                    } else if (leftDist <= topDist && leftDist <= bottomDist && leftDist <= rightDist) {
                        isNearLeft = true;
                    } else if (rightDist <= topDist && rightDist <= bottomDist && rightDist <= leftDist) {
                        isNearRight = true;
                    }
                }
                if (isNearTop) {
                    counters[56] |= 2;
                }
                if (isNearBottom) {
                    counters[56] |= 0x10;
                }
                if (isNearTop && leftOfTop) {
                    counters[56] |= 4;
                }
                if (isNearTop && rightOfTop) {
                    counters[56] |= 8;
                }
                if (isNearBottom && leftOfBottom) {
                    counters[56] |= 0x20;
                }
                if (isNearBottom && rightOfBottom) {
                    counters[56] |= 0x40;
                }
                if (!isNearTop && !isNearBottom && isNearLeft) {
                    counters[56] |= 0x80;
                }
                if (!isNearTop && !isNearBottom && isNearRight) {
                    counters[56] |= 0x100;
                }
            }
            short sides = 0;
            if (grip.parent != null) {
                sides = grip.parent.stats[5];
            }
            if (frame != null) {
                if (Actor.player.isFacingLeft()) {
                    if (!atBottomEdge()) {
                        if (atTopEdge()) {
                            if (ScreenController.isSecondaryFlagSet(1028)) {
                                counters[39] = 2;
                            } else if (atTopRight()) {
                                // facing away from the corner: nothing to do
                            } else if (atTopLeft()) {
                                if (animId == 5 && animId != 121 && ScreenController.isSecondaryFlagSet(4112)) {
                                    setAnim(121, 1);
                                    changeAction(51);
                                    holdTicks = 0;
                                }
                                if (ScreenController.isSecondaryFlagSet(8256)) {
                                    counters[39] = 1;
                                }
                                pushFlags = 1;
                            } else {
                                counters[39] = 1;
                                counters[41] = 2;
                            }
                        } else if (atRightSide() && testBits(sides, 5)) {
                            counters[39] = 1;
                            counters[41] = 4;
                        } else {
                            counters[39] = 2;
                        }
                    } else if (ScreenController.isSecondaryFlagSet(2304)) {
                        counters[39] = 2;
                    } else if (atBottomLeft()) {
                        if (animId == 5 && animId != 121 && ScreenController.isSecondaryFlagSet(4112)) {
                            setAnim(121, 1);
                            changeAction(51);
                            holdTicks = 0;
                        }
                        if (state == 12 && ScreenController.isSecondaryFlagSet(8256)) {
                            counters[39] = 1;
                        }
                        if (state == 11 && prevState == 51) {
                            counters[39] = 1;
                        }
                        if (ScreenController.isSecondaryFlagSet(1028)) {
                            counters[39] = 1;
                        }
                        counters[41] = 6;
                        pushFlags = 2;
                    } else if (atBottomRight()) {
                        if (state == 12 && ScreenController.isSecondaryFlagSet(4112)) {
                            counters[39] = 1;
                        }
                        if (state == 11 && prevState == 51) {
                            counters[39] = 1;
                        }
                        if (animId == 5 && animId != 121 && ScreenController.isSecondaryFlagSet(2304)) {
                            setAnim(121, 1);
                            changeAction(51);
                            holdTicks = 0;
                        }
                        if (ScreenController.isSecondaryFlagSet(1028)) {
                            counters[39] = 1;
                        }
                        counters[41] = 6;
                        pushFlags = 8;
                    } else {
                        counters[39] = 1;
                        counters[41] = 6;
                    }
                } else if (!atBottomEdge()) {
                    if (atTopEdge()) {
                        if (ScreenController.isSecondaryFlagSet(1028)) {
                            counters[39] = 2;
                        } else if (atTopLeft()) {
                            if (ScreenController.isSecondaryFlagSet(8256)) {
                                counters[39] = 1;
                            }
                        } else if (atTopRight()) {
                            if (animId == 5 && animId != 121 && ScreenController.isSecondaryFlagSet(8256)) {
                                setAnim(121, 1);
                                changeAction(51);
                                holdTicks = 0;
                            }
                            if (ScreenController.isSecondaryFlagSet(4112)) {
                                counters[39] = 1;
                            }
                            pushFlags = 16;
                        } else {
                            counters[39] = 1;
                            counters[41] = 2;
                        }
                    } else if (atLeftSide() && testBits(sides, 5)) {
                        counters[39] = 1;
                        counters[41] = 0;
                    } else {
                        counters[39] = 2;
                    }
                } else if (ScreenController.isSecondaryFlagSet(2304)) {
                    counters[39] = 2;
                } else if (atBottomLeft()) {
                    if (state == 12 && ScreenController.isSecondaryFlagSet(8256)) {
                        counters[39] = 1;
                    }
                    if (state == 12 && ScreenController.isSecondaryFlagSet(4112)) {
                        counters[39] = 2;
                    }
                    if (ScreenController.isSecondaryFlagSet(1028)) {
                        counters[41] = 6;
                    }
                    if (state == 11 && prevState == 51) {
                        counters[39] = 1;
                    }
                    if (state == 11 && prevState == 51) {
                        counters[39] = 1;
                    }
                    counters[41] = 6;
                } else if (atBottomRight()) {
                    if (animId == 5 && animId != 121 && ScreenController.isSecondaryFlagSet(8256)) {
                        setAnim(121, 1);
                        changeAction(51);
                        holdTicks = 0;
                    }
                    if (ScreenController.isSecondaryFlagSet(1028)) {
                        counters[41] = 6;
                    }
                    if (state == 12 && ScreenController.isSecondaryFlagSet(4112)) {
                        counters[39] = 1;
                    }
                    if (state == 11 && prevState == 51) {
                        counters[39] = 1;
                    }
                    counters[41] = 6;
                    pushFlags = 32;
                } else {
                    counters[39] = 1;
                    counters[41] = 6;
                }
                if ((atLeftSide() || atRightSide()) && !testBits(sides, 5)) {
                    counters[39] = 2;
                }
                if ((atTopEdge() || atBottomEdge()) && !testBits(sides, 10)) {
                    counters[39] = 2;
                }
                if (atLeftSide() && this.grabbed != null) {
                    counters[58] = 1;
                }
                if (atRightSide() && this.grabbed != null && counters[39] == 1 && !ScreenController.isStateSeven()) {
                    boolean behind = true;
                    if (Actor.objectRef != null) {
                        Actor.objectRef.updateBounds(2);
                        if (Actor.rectsOverlap(Actor.player.bounds, Actor.objectRef.bounds)) {
                            behind = false;
                        }
                    }
                    if (Actor.mainUnit != null) {
                        Actor.mainUnit.updateBounds(2);
                        if (Actor.rectsOverlap(Actor.player.bounds, Actor.mainUnit.bounds)) {
                            behind = false;
                        }
                    }
                    boolean behindTarget = Actor.player != null && Actor.player.hasNearbyTarget() ? false : behind;
                    boolean behindScene = ScreenController.isTypeThreeState() && !ScreenController.isStateSeven() ? false : behindTarget;
                    if (gameMode == 6 ? false : behindScene) {
                        Actor.player.layer = 99;
                    }
                }
            }
        }
    }

    final void takeHit(int damage, Actor attacker) {
        if (!isImmune()) {
            this.hitSource = attacker;
            if (gameMode != 6 && (parent == null || parent.kind != KIND_PROP || parent.stats[13] != 8)) {
                target = Actor.searchClosestTarget(this, -1, true, false);
            }
            if (!ScreenController.focusActor.hasExtraFlag()) {
                ScreenController.setNextState(2, 0, 5);
            } else {
                damage >>= 1;
            }
            cooldownTicks = 10;
            resetVelocity();
            if (this.hitSource != null) {
                int dir = (GLLib.angle(this.hitSource.posX - posX, this.hitSource.posY - posY) + (cellSize >> 1)) / cellSize % 16;
                Actor marker = Actor.spawnRemoteUnit(posX, posY, 67, dir + 0, 1);
                if (marker != null) {
                    marker.posX = ScreenController.focusActor.posX;
                    marker.posY = ScreenController.focusActor.posY;
                    marker.attachTo(this.hitSource);
                }
            } else {
                Actor.spawnRemoteUnit(GLLib.randomRange(50, 750), GLLib.randomRange(35, 445), 56, GLLib.randomRange(0, 3) + 5, 0);
            }
            if (gameMode == 6) {
                damage >>= 1;
                Actor.createUnitEx(38, 0, posX, posY - getRange() + GLLib.toFixed(GLLib.randomRange(0, 35)), layer + 1, 0);
            }
            takeDamage(damage);
            ScreenController.playSound(20);
            counters[49] = 0;
            counters[22] -= damage;
            if (ScreenController.rotateRight(groupId) > 0) {
                if (damage > 0) {
                    hitFlash = 4;
                }
            } else {
                if (height != 0) {
                    height = 0;
                    posY = baseY;
                }
                releaseChild();
                effectChild = null;
                resetVelocity();
                if (attacker != null && attacker.kind == KIND_BRAWLER && attacker.stats[13] == 1) {
                    if (isFacingLeft()) {
                        if (posX > attacker.posX) {
                            setAnim(86, 1);
                        } else {
                            setAnim(86, 1);
                        }
                    } else {
                        setAnim(86, 1);
                    }
                }
                if (hasExtraFlag()) {
                    setAnim(332, 1);
                    super.changeAction(73);
                } else {
                    changeAction(3);
                }
            }
        }
    }

    final void slopeContact(int side, Actor slope) {
        int[] hit = Actor.hitBox;
        int angle = GLLib.angle(hit[6] - hit[0], hit[7] - hit[1]);
        switch (side) {
            case 0:
                if (ScreenController.isSecondaryFlagSet(4242)) {
                    angle = GLLib.angleHalf;
                    setFlags(1);
                }
                if (ScreenController.isSecondaryFlagSet(1028)) {
                    angle = GLLib.angle(hit[0] - hit[6], hit[1] - hit[7]);
                }
                break;
            case 1:
                angle = GLLib.angle(hit[4] - hit[2], hit[5] - hit[3]);
                if (ScreenController.isSecondaryFlagSet(8776)) {
                    clearFlags(1);
                    angle = 0;
                }
                if (ScreenController.isSecondaryFlagSet(1028)) {
                    angle = GLLib.angle(hit[2] - hit[4], hit[3] - hit[5]);
                }
                break;
            default:
                break;
        }
        velX = GLLib.cos(angle) * 1792 / 256;
        velY = GLLib.sin(angle) * 1792 / 256;
        if (!slope.isInRangeOf(Actor.player)) {
            Actor.player.setAnim(-1, -1);
            Actor.player.changeAction(0);
        }
    }

    @Override
    final boolean canMove(int direction) {
        boolean free = false;
        switch (direction) {
            case 0:
                if (areaBounds[0] >> 8 <= camBounds[0]) {
                    return free;
                }
                break;
            case 1:
                if (bounds[1] >> 8 <= camBounds[1]) {
                    return free;
                }
                break;
            case 2:
                if (areaBounds[2] >> 8 >= camBounds[2]) {
                    return free;
                }
                break;
            case 3:
                if (areaBounds[3] >> 8 >= camBounds[3]) {
                    return free;
                }
                break;
            default:
                break;
        }
        if (!Actor.isTurnState(cellIndices[direction]) && (cellIndices[direction] - 6) % 9 != 0 && cellIndices[direction] != 7
                && cellIndices[direction] != 8 && cellIndices[direction] != 9 && cellIndices[direction] != 16
                && cellIndices[direction] != 18 && cellIndices[direction] != 17) {
            free = true;
        }
        return free;
    }

    @Override
    public final void changeAction(int newState) {
        if (ScreenController.isEventState()) {
            super.changeAction(newState);
        } else {
            visible = isAnimDriven();
            if (newState != 37 && newState != 50) {
                Actor.updateMovement(false, this);
            }
            resetVelocity();
            if (state != 28 && state != 6 && state != 26 && state != 49 && state != 27) {
                prevState = state;
            }
            state = newState;
            rerunLogic = state == 1 && prevState != state;
            subState = 0;
            stateStartTick = GLLib.frameTime;
            if (state == 0 || isBlockedState() || height == 0 && !isReadyToSwing() && !isHurtState() && !isDropState()) {
                saveGroundY();
            }
            switch (newState) {
                case 0:
                    Actor.ScalePct = 100;
                    counters[21] = 0;
                    counters[31] = 0;
                    counters[32] = 0;
                    climbing = false;
                    if (gameMode != 6) {
                        target = Actor.searchClosestTarget(this, -1, true, false);
                    }
                    setStateAnim();
                    break;
                case 1:
                    climbing = false;
                    setStateAnim();
                    break;
                case 3:
                    setAnim(actionTable[newState][0], actionTable[newState][1]);
                    break;
                case 5:
                    if (posY - height != baseY) {
                        height = baseY - posY;
                        int zone = checkZone(isFacingLeft() ? -10240 : 10240, 0, stats[11], true);
                        if (zone >= 0 && zone <= 4) {
                            posX += GLLib.zoneShiftX;
                            updateBounds(100);
                        }
                    }
                    break;
                case 6: {
                    short frame;
                    if (target != null) {
                        int step = (GLLib.angle(target.posX - posX, target.posY - posY) + (cellSize >> 1)) / cellSize % 16;
                        frame = frameSetA[step];
                    } else {
                        frame = 6;
                    }
                    setAnim(frame, 1);
                    break;
                }
                case 9:
                    ScreenController.playSound(24);
                    if (this.animId == 25) {
                        int frames = getFrameCount();
                        counters[11] = -1;
                        counters[12] = -1;
                        int anim = this.animId;
                        for (int i = 0; i < frames; i++) {
                            int frame = sprite.frameAt(anim, i);
                            if (counters[11] == -1 && sprite.getFrameValue(frame, 2) > 0) {
                                counters[11] = i;
                            }
                            if (counters[12] == -1 && sprite.getFrameValue(frame, 3) > 0) {
                                counters[12] = i;
                            }
                        }
                        if (counters[11] < 0) {
                            counters[11] = 0;
                        }
                        if (counters[12] < 0) {
                            counters[12] = frames;
                        }
                        int actionLength = counters[12] - counters[11];
                        setMoveTarget((counters[13] - counters[0]) / actionLength, (counters[14] - counters[1]) / actionLength);
                    }
                    break;
                case 10:
                    setAnim(88, 1);
                    break;
                case 11:
                case 31:
                    setAnim(148, -1);
                    break;
                case 13:
                    ScreenController.playSound(24);
                    break;
                case 14:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 26:
                case 29:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 47:
                case 50:
                case 51:
                case 52:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 62:
                case 63:
                case 67:
                case 68:
                case 69:
                case 70:
                case 72:
                    break;
                case 17:
                    setAnim(88, 1);
                    if (hook != null) {
                        hook.counters[3] = hook.posX;
                        hook.counters[4] = hook.posY - 26624 + 61440;
                        hook.counters[5] = 228;
                        hook.counters[6] = 480;
                    }
                    break;
                case 27:
                case 49: {
                    resetTicks();
                    if (newState == 27) {
                        counters[42]--;
                        if (counters[42] <= 0) {
                            counters[42] = 0;
                        }
                    }
                    Actor aim = target;
                    if (Actor.leader != null && Actor.leader.kind == KIND_PLATFORM && Actor.leader.hasFlag(2048)) {
                        aim = Actor.leader;
                    }
                    int dirIndex = (GLLib.toDegrees(aim != null ? GLLib.angle(aim.posX - posX, aim.posY - posY) : 0) + 30) / 60;
                    int frame = newState == 49 ? prevState == 11 ? throwFramesC[dirIndex] : throwFramesB[dirIndex] : throwFramesA[dirIndex];
                    setAnim(prevState == 39 ? 98 : frame, 1);
                    break;
                }
                case 28:
                    try {
                        ScreenController.stopEffects();
                    } catch (Exception e) {
                    }
                    ScreenController.playSound(25);
                    if (isAttackState(prevState)) {
                        setAnim(101, 1);
                    } else {
                        boolean fromLadder;
                        switch (prevState) {
                            case 39:
                                fromLadder = true;
                                break;
                            default:
                                fromLadder = false;
                                break;
                        }
                        if (fromLadder) {
                            setAnim(102, 1);
                        } else {
                            setAnim(56, 1);
                        }
                    }
                    if (Actor.hudSprite != null) {
                        Actor.difficulty = 8;
                        switch (Actor.difficulty) {
                            case 0:
                                Actor.hudSprite.setAnim(4, -1);
                                break;
                            case 1:
                                Actor.hudSprite.setAnim(Actor.jitterScale + 4, -1);
                                break;
                            case 2:
                                Actor.hudSprite.setAnim(5, 1);
                                Actor.hudSprite.setFrameIndex(3 - Actor.jitterScale << 1);
                                break;
                            case 3:
                                Actor.hudSprite.setAnim(10, -1);
                                break;
                            case 4:
                                Actor.hudSprite.setAnim(9, 1);
                                break;
                            case 5:
                                Actor.hudSprite.setAnim(6, -1);
                                break;
                            case 6:
                                Actor.hudSprite.setAnim(4, -1);
                                break;
                            case 7:
                                Actor.hudSprite.setAnim(7, 1);
                                break;
                            case 8:
                                Actor.hudSprite.setAnim(12, 1);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 30:
                    if (parent != null && parent.stats[16] == 1) {
                        setFlags(1);
                    }
                    setAnim(50, 1);
                    break;
                case 37:
                    ScreenController.playSound(23);
                    break;
                case 38:
                    ScreenController.clearSelection();
                    GameSettings.takedownCount++;
                    setAnim(63, 1);
                    break;
                case 39: {
                    subState = 0;
                    int anim = 57;
                    if (ScreenController.isTypeFourState() || ScreenController.isStateEight()) {
                        anim = 162;
                    }
                    if (zoneId == 6 || zoneId == 5) {
                        anim = 110;
                    }
                    if (prevState != 27) {
                        setAnim(anim, 1);
                    }
                    if (prevState == 48) {
                        if (zoneId != 6 && zoneId != 5) {
                            if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                                setAnim(58, 1);
                            } else {
                                setAnim(162, 1);
                            }
                        } else {
                            setAnim(106, 1);
                        }
                    }
                    if (prevState == 52) {
                        if (Actor.player.zoneId != 6) {
                            if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                                setAnim(58, 1);
                                break;
                            }
                            setAnim(162, 1);
                            break;
                        }
                        setAnim(106, 1);
                    }
                    break;
                }
                case 48:
                    setAnim(115, 1);
                    break;
                case 53:
                    if (this.animId != 148) {
                        setAnim(148, -1);
                    }
                    break;
                case 61:
                    setAnim(103, 1);
                    break;
                case 64: {
                    int spawnX = ScreenController.cameraX + GLLib.toFixed(400);
                    int spawnY = ScreenController.cameraY + GLLib.toFixed(240);
                    short[] attributes = new short[19];
                    attributes[0] = 15;
                    attributes[1] = 1001;
                    attributes[2] = (short) (spawnX >> 8);
                    attributes[3] = (short) (spawnY >> 8);
                    attributes[5] = -1;
                    attributes[11] = 100;
                    attributes[4] = 40;
                    attributes[8] = 960;
                    attributes[9] = 102;
                    attributes[13] = 29;
                    Actor flare = Actor.addEntity(15, 0, attributes);
                    flare.activate();
                    effectActor = flare;
                    setAnim(0, -1);
                    Actor overlay = Actor.createUnit(58, 0, 0, 0);
                    overlay.setFlags(536870912);
                    overlay.layer = 98;
                    ScreenController.setCameraMode(6);
                    break;
                }
                case 65:
                    squadState = -1;
                    setAnim(291, 1);
                    break;
                case 66:
                    squadState = -1;
                    setAnim(272, 1);
                    break;
                case 71:
                    if (grabbed != null) {
                        setAnim(322, 1);
                        break;
                    }
                    setAnim(321, 1);
                    break;
                default:
                    setAnim(actionTable[newState][0], actionTable[newState][1]);
                    break;
            }
            if (isDropState()) {
                int frames = getFrameCount();
                counters[24] = frames;
                int anim = this.animId;
                for (int i = 0; i < frames; i++) {
                    int frame = sprite.frameAt(anim, i);
                    if (sprite.getFrameValue(frame, 7) > 0) {
                        counters[24] = i;
                        break;
                    }
                }
            } else if (isHurtState()) {
                hitFlash = 0;
            }
            hadTarget = false;
        }
    }

    @Override
    final void paint() {
        GLLib.setColor(0);
        int left = x - 36;
        int drawX = bounds[0] != bounds[2] && (bounds[0] > posX || bounds[2] < posX) ? left + GLLib.fromFixed((bounds[0] + bounds[2] >> 1) - posX) : left;
        GLLib.fillArc(GLLib.graphics, drawX, y - 12, 72, 24, 0, 360);
    }

    @Override
    final void runLogic() {
        while (true) {
            if (ScreenController.isTypeFourState() || ScreenController.isStateEight()) {
                if (Actor.attackMode != 0) {
                    suppressInput = true;
                } else {
                    suppressInput = false;
                    ScreenController.velocityFlag = false;
                    ScreenController.bannerShown = false;
                }
            }
            if (ScreenController.restartPending) {
                return;
            }
            if (ScreenController.isEventState()) {
                super.runLogic();
                return;
            }
            if ((Actor.alwaysActive || state != 0) && sprite != null && (ScreenController.activeDialog == null || !ScreenController.activeDialog.isHoldFinished())) {
                updateFrame(GLLib.frameTime);
                if (effectChild != null) {
                    if (!ScreenController.cutscenePlaying) {
                        effectChild.updateFrame(GLLib.frameTime);
                    }
                    if (effectChild.isAnimDone()) {
                        effectChild = null;
                    }
                }
            }
            // Free camera movement while the debug view is on.
            if (ScreenController.debugFlags[2]) {
                DeviceConfig.selectLayer(0);
                if (ScreenController.layoutTable[ScreenController.currentLevel][4] != -1) {
                    DeviceConfig.selectLayer(1);
                }
                if (ScreenController.layoutTable[ScreenController.currentLevel][8] != -1) {
                    DeviceConfig.selectLayer(2);
                }
                if (ScreenController.isPrimaryFlagSet(2)) {
                    posX -= 256000;
                } else if (ScreenController.isPrimaryFlagSet(8)) {
                    posX += 256000;
                } else if (ScreenController.isPrimaryFlagSet(128)) {
                    posY -= 256000;
                } else if (ScreenController.isPrimaryFlagSet(512)) {
                    posY += 256000;
                }
                if (ScreenController.isSecondaryFlagSet(1028)) {
                    posY -= 10240;
                }
                if (ScreenController.isSecondaryFlagSet(2304)) {
                    posY += 10240;
                }
                if (ScreenController.isSecondaryFlagSet(4112)) {
                    posX -= 10240;
                }
                if (ScreenController.isSecondaryFlagSet(8256)) {
                    posX += 10240;
                }
                posX = Actor.clamp(posX, 0, DeviceConfig.getLayerWidth(0) << 8);
                posY = Actor.clamp(posY, 0, DeviceConfig.getLayerHeight(0) << 8);
                return;
            }
            if (stateStartTick < 62) {
                stateStartTick += GLLib.frameTime;
                return;
            }
            stateStartTick -= 62;
            stateStartTick += GLLib.frameTime;
            if (ScreenController.currentScreen != 10 || ScreenController.currentMode == 16) {
                return;
            }
            if (isCutsceneActive() && Actor.spriteBuffer != null) {
                updateHealthBar();
            }
            int regenDelay = 80;
            if (ScreenController.isStateSeven() && ScreenController.currentPhase == 7) {
                regenDelay = 48;
            }
            if (getHealth() < getMaxHealth() && (++counters[49] >= regenDelay && !ScreenController.focusActor.isCutsceneActive())) {
                regenerate();
            }
            if (ScreenController.activeScript != null && !hasFlag(256)) {
                visible = false;
                resetFollow();
                return;
            }
            if (ScreenController.activeDialog != null && !hasFlag(512) || state == 17) {
                return;
            }
            if (counters[45] > 0 && ++counters[45] > counters[46]) {
                Actor smoke = Actor.createUnitEx(43, 197, posX, posY - getRange(), 200, 0);
                if (isMode(60)) {
                    smoke.posX -= 23040;
                }
                counters[45] = 1;
            }
            if (gameMode != 6) {
                if (target != null && isReadyForAction() && posY - target.posY > 51200) {
                    target = null;
                }
                if (target == null) {
                    target = Actor.findTarget(this, true);
                } else if (getHealth() > 0) {
                    boolean retarget;
                    if (!target.hasFlag(131072) && target.hasFlag(16) && target.hasFlag(2048) && (parent == null || parent.kind != 7)
                            && (canReach(target) || !target.isSolid()) && (!target.isSolid() || !target.isBusy())) {
                        retarget = false;
                    } else {
                        retarget = true;
                    }
                    if (!retarget && target.isSolid()) {
                        retarget = Actor.distance(posX, posY, target.posX, target.posY) > 800;
                        if (isBlockedState()) {
                            retarget |= !canReach(target);
                        }
                    }
                    if (retarget) {
                        target = Actor.findTarget(this, true);
                    }
                }
            }
            checkAutoAction();
            updateAnimSlot(getAnimId());
            if (sprite.findFrameLink(getDrawFrame(), 4, Actor.offsets) != null) {
                Actor.triggerEvent(10);
            } else if (sprite.findFrameLink(getDrawFrame(), 5, Actor.offsets) != null) {
                Actor.resetCooldown();
            }
            if (cooldownTicks > 0) {
                cooldownTicks--;
            }
            if (jumpTicks <= 7) {
                jumpTicks++;
            }
            hadTarget = hadTarget || isDropState() && target != null;
            switch (state) {
                case 0:
                    if (getHealth() <= 0) {
                        changeAction(3);
                    }
                    Actor.player.layer = 100;
                    if (isAnimDone()) {
                        setStateAnim();
                    }
                    resetVelocity();
                    if (Actor.alwaysActive) {
                        updateNearbyTarget(true);
                        if (grabbed != null && gameMode != 6 && counters[39] != 2) {
                            changeAction(11);
                        } else {
                            checkLadder();
                            if (ladderNode != null) {
                                changeAction(39);
                            } else if (tryClimb()) {
                                if (grabbed == null) {
                                    counters[40] = 0;
                                } else {
                                    counters[40] = 1;
                                }
                            } else {
                                releaseAssigneeIfNoTarget();
                                if (!tryInteract()) {
                                    if (counters[27] != 0) {
                                        setVelocity(counters[27], 0);
                                        if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                                            setAnim(61, -1);
                                        } else {
                                            setAnim(actionTable[1][0], -1);
                                        }
                                    }
                                    if (ScreenController.isFlagGroupSet(16350)) {
                                        changeAction(1);
                                    }
                                    if (ScreenController.isPrimaryFlagSet(16416)) {
                                        if (Actor.inputLocked) {
                                            Actor.inputLocked = false;
                                        } else {
                                            handleActionKey(0);
                                        }
                                    }
                                    if (ScreenController.isPrimaryFlagSet(262144) && !inputDisabled) {
                                        handleAltAction(0);
                                    }
                                    if (fastRun) {
                                        setAnim(148, -1);
                                        changeAction(53);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    Actor.player.layer = 100;
                    if (prevState != 56 && prevState != 55 || grabbed == null) {
                        updateNearbyTarget(true);
                    }
                    if (grabbed != null) {
                        if (gameMode == 6) {
                            nudgeSide(ScreenController.isSecondaryFlagSet(4242));
                            if (counters[41] == 6 && ScreenController.isSecondaryFlagSet(1038)
                                    || counters[41] == 2 && ScreenController.isSecondaryFlagSet(2944)
                                    || counters[41] == 4 && ScreenController.isSecondaryFlagSet(4242)
                                    || counters[41] == 0 && ScreenController.isSecondaryFlagSet(8776)) {
                                break;
                            }
                        } else if (counters[39] != 2) {
                            changeAction(11);
                            break;
                        }
                    }
                    checkLadder();
                    if (ladderNode != null) {
                        changeAction(39);
                        break;
                    }
                    if (counters[27] != 0 && tryInteract()) {
                        break;
                    }
                    releaseAssigneeIfNoTarget();
                    if (counters[27] != 0) {
                        setVelocity(counters[27], 0);
                        if (!ScreenController.isTypeFourState() && !ScreenController.isStateEight()) {
                            setAnim(61, -1);
                        } else {
                            setAnim(actionTable[1][0], -1);
                        }
                    }
                    if (!tryClimb()) {
                        moveRunning();
                        if (ScreenController.isPrimaryFlagSet(16416)) {
                            if (Actor.inputLocked) {
                                Actor.inputLocked = false;
                            } else {
                                handleActionKey(1);
                            }
                        }
                    }
                    break;
                case 3:
                    if (!isAnimDone() && getCurrentFrame() != getFrameCount() - 1) {
                        break;
                    }
                    Actor.player.setHealth(0);
                    changeAction(72);
                    break;
                case 4:
                    updateScreenDelta();
                    if (getCurrentFrame() == 9) {
                        ScreenController.playSound(55);
                    }
                    if (isAnimDone()) {
                        pickupTarget = null;
                        returnToIdle();
                    }
                    break;
                case 5: {
                    int fall = Actor.cellDistance(this, 8960);
                    setVelocity(0, fall);
                    if (height >= 0) {
                        height = 0;
                        move();
                        resetVelocity();
                        updateBounds(100);
                        if (resolveCollision(areaBounds, false) >= 0) {
                            resetVelocity();
                            if (state == 5) {
                                returnToIdle();
                            }
                            break;
                        }
                        height = posY - baseY;
                        updateBounds(100);
                        int zone = checkZone(isFacingLeft() ? -10240 : 10240, 0, stats[11], true);
                        if (zone >= 0 && zone <= 4) {
                            posX += GLLib.zoneShiftX;
                            updateBounds(100);
                            resolveCollision(areaBounds, false);
                            break;
                        }
                        posY = baseY + height;
                        break;
                    }
                    setVelocity(0, fall);
                    if (GLLib.abs(height) > fall) {
                        height = fall + height;
                        move();
                        resetVelocity();
                        break;
                    }
                    setVelocity(0, -height);
                    visible = false;
                    move();
                    height = 0;
                    updateBounds(100);
                    if (resolveCollision(areaBounds, false) >= 0) {
                        resetVelocity();
                        if (state == 5) {
                            returnToIdle();
                        }
                    }
                    break;
                }
                case 6:
                    if (getCurrentFrame() >= 3) {
                        if (ScreenController.isFlagGroupSet(16416) && !ScreenController.isTypeFourState() && !ScreenController.isStateEight()
                                && suppressInput && curItem != 1 && curItem != 3) {
                            setAnim(0, -1);
                            if (Actor.jitterScale < 3) {
                                Actor.jitterScale++;
                            }
                            handleActionKey(prevState);
                        } else {
                            Actor.jitterScale = 0;
                        }
                        if (Actor.player.counters[54] <= 0) {
                            Actor.player.counters[54] = 0;
                            if (Actor.player.counters[55] <= 0) {
                                changeAction(prevState);
                            } else {
                                changeAction(28);
                            }
                        }
                    }
                    if ((curItem == 2 || curItem == 3 || curItem == 4) && canDrop(1)) {
                        Actor.createUnitEx(41, GLLib.randomRange(45, 48), posX + Actor.offsets[0], posY + Actor.offsets[1], getDrawLayer(), transform & 1).parent = this;
                    }
                    if (isAnimDone()) {
                        if (ScreenController.isFlagGroupSet(16416) && curItem != 1 && curItem != 3) {
                            handleActionKey(prevState);
                            if (Actor.jitterScale < 3) {
                                Actor.jitterScale++;
                            }
                        } else {
                            Actor.jitterScale = 0;
                            if (prevState == 39) {
                                applyKnockback(true);
                            }
                            changeAction(prevState);
                        }
                        if (Actor.player.counters[54] <= 0) {
                            Actor.player.counters[54] = 0;
                            if (Actor.player.counters[55] <= 0) {
                                changeAction(prevState);
                            } else {
                                changeAction(28);
                            }
                        }
                    }
                    break;
                case 7:
                    if (moveToTarget()) {
                        posX = counters[13];
                        posY = counters[14];
                    }
                    break;
                case 9:
                    layer = 100;
                    counters[40] = 1;
                    if (getAnimId() == 25) {
                        if (getCurrentFrame() >= counters[11] && getCurrentFrame() <= counters[12]) {
                            setVelocity(counters[13], counters[14]);
                            updateNearbyTarget(true);
                            Actor.updateMovement(false, this);
                            if ((atLeftSide() || atRightSide()) && grabbed != null) {
                                boolean stop = true;
                                if (atLeftSide()) {
                                    if (isFacingLeft()) {
                                        stop = false;
                                    }
                                } else if (atRightSide() && !isFacingLeft()) {
                                    stop = false;
                                }
                                if (stop) {
                                    resetVelocity();
                                }
                            }
                        }
                    } else {
                        updateScreenDelta();
                    }
                    if (getAnimId() != 88 && getAnimId() != 148 && getAnimId() != 3) {
                        if (getAnimId() != 25) {
                            if (target != null && target.isSolid()) {
                                attachTo(target);
                            }
                            returnToIdle();
                            break;
                        }
                        if (getAnimId() == 25 && isAnimDone()) {
                            if (fastRun) {
                                setAnim(148, -1);
                                changeAction(53);
                            } else {
                                if (target != null && target.isSolid()) {
                                    attachTo(target);
                                }
                                returnToIdle();
                            }
                        }
                        break;
                    }
                    state = 11;
                    break;
                case 10:
                    if (velX > 0) {
                        if (!ScreenController.isSecondaryFlagSet(11080)) {
                            changeAction(0);
                        }
                        break;
                    }
                    if (velX < 0) {
                        if (!ScreenController.isSecondaryFlagSet(5270)) {
                            changeAction(0);
                        }
                        break;
                    }
                    changeAction(0);
                    break;
                case 11:
                    if (getHealth() <= 0) {
                        changeAction(3);
                    }
                    updateNearbyTarget(true);
                    if (!tryClimb()) {
                        if (grabbed != null && counters[39] != 2) {
                            if (Actor.alwaysActive) {
                                releaseAssigneeIfNoTarget();
                                if (!tryInteract()) {
                                    if (ScreenController.isFlagGroupSet(16350)) {
                                        if (grabbed != null && counters[39] != 2) {
                                            if (pushFlags != 0) {
                                                if ((pushFlags & 1) != 0) {
                                                    if (ScreenController.isSecondaryFlagSet(12368)) {
                                                        if (ScreenController.isPrimaryFlagSet(8256)) {
                                                            nudgeSide(false);
                                                            posX += GLLib.toFixed(20);
                                                        }
                                                        if (++pushTicks > 3) {
                                                            changeAction(12);
                                                            pushTicks = 0;
                                                        }
                                                    }
                                                    if (ScreenController.isPrimaryFlagSet(12368)) {
                                                        pushTicks = 0;
                                                    }
                                                    if (ScreenController.isSecondaryFlagSet(16350) && !ScreenController.isSecondaryFlagSet(12368)) {
                                                        changeAction(12);
                                                    }
                                                } else if ((pushFlags & 4) != 0) {
                                                    if (!ScreenController.isPrimaryFlagSet(1028)) {
                                                        if (ScreenController.isSecondaryFlagSet(1028)) {
                                                            if (++pushTicks > 6) {
                                                                changeAction(12);
                                                                pushTicks = 0;
                                                            }
                                                        } else {
                                                            pushTicks = 0;
                                                            changeAction(12);
                                                        }
                                                    }
                                                } else if ((pushFlags & 8) != 0) {
                                                    if (ScreenController.isSecondaryFlagSet(2304) && ++pushTicks > 6) {
                                                        changeAction(12);
                                                        pushTicks = 0;
                                                    }
                                                    if (ScreenController.isPrimaryFlagSet(2304)) {
                                                        pushTicks = 0;
                                                    }
                                                    if (ScreenController.isSecondaryFlagSet(16350) && !ScreenController.isSecondaryFlagSet(2304)) {
                                                        changeAction(12);
                                                        pushTicks = 0;
                                                    }
                                                } else if ((pushFlags & 2) != 0) {
                                                    if (ScreenController.isSecondaryFlagSet(12368)) {
                                                        if (ScreenController.isPrimaryFlagSet(8256)) {
                                                            nudgeSide(false);
                                                            posX += GLLib.toFixed(20);
                                                        }
                                                        if (++pushTicks > 3) {
                                                            changeAction(12);
                                                            pushTicks = 0;
                                                        }
                                                    }
                                                    if (ScreenController.isPrimaryFlagSet(12368)) {
                                                        pushTicks = 0;
                                                    }
                                                    if (ScreenController.isSecondaryFlagSet(16350) && !ScreenController.isSecondaryFlagSet(12368)) {
                                                        changeAction(12);
                                                    }
                                                } else if ((pushFlags & 0x80) != 0) {
                                                    if (!ScreenController.isPrimaryFlagSet(1028)) {
                                                        if (ScreenController.isSecondaryFlagSet(1028)) {
                                                            if (++pushTicks > 6) {
                                                                changeAction(12);
                                                                pushTicks = 0;
                                                            }
                                                        } else {
                                                            pushTicks = 0;
                                                            changeAction(12);
                                                        }
                                                    }
                                                } else if ((pushFlags & 0x10) != 0) {
                                                    if (ScreenController.isSecondaryFlagSet(12368)) {
                                                        if (ScreenController.isPrimaryFlagSet(4112)) {
                                                            nudgeSide(true);
                                                            posX -= GLLib.toFixed(20);
                                                        }
                                                        if (++pushTicks > 3) {
                                                            changeAction(12);
                                                            pushTicks = 0;
                                                        }
                                                    }
                                                    if (ScreenController.isPrimaryFlagSet(12368)) {
                                                        pushTicks = 0;
                                                    }
                                                    if (ScreenController.isSecondaryFlagSet(16350) && !ScreenController.isSecondaryFlagSet(12368)) {
                                                        changeAction(12);
                                                    }
                                                } else if ((pushFlags & 0x40) != 0) {
                                                    if (ScreenController.isSecondaryFlagSet(2304) && ++pushTicks > 6) {
                                                        changeAction(12);
                                                        pushTicks = 0;
                                                    }
                                                    if (ScreenController.isPrimaryFlagSet(2304)) {
                                                        pushTicks = 0;
                                                    }
                                                    if (ScreenController.isSecondaryFlagSet(16350) && !ScreenController.isSecondaryFlagSet(2304)) {
                                                        changeAction(12);
                                                    }
                                                } else if ((pushFlags & 0x20) != 0) {
                                                    if (ScreenController.isSecondaryFlagSet(12368)) {
                                                        if (ScreenController.isSecondaryFlagSet(4112)) {
                                                            nudgeSide(true);
                                                            posX -= GLLib.toFixed(20);
                                                        }
                                                        if (++pushTicks > 3) {
                                                            changeAction(12);
                                                            pushTicks = 0;
                                                        }
                                                    }
                                                    if (ScreenController.isPrimaryFlagSet(12368)) {
                                                        pushTicks = 0;
                                                    }
                                                    if (ScreenController.isSecondaryFlagSet(16350) && !ScreenController.isSecondaryFlagSet(12368)) {
                                                        changeAction(12);
                                                    }
                                                }
                                            } else {
                                                changeAction(12);
                                            }
                                        } else {
                                            changeAction(1);
                                        }
                                    }
                                    if (!tryClimb()) {
                                        if (ScreenController.isPrimaryFlagSet(16416)) {
                                            handleActionKey(11);
                                        }
                                        if (ScreenController.isPrimaryFlagSet(262144) && !inputDisabled) {
                                            handleAltAction(11);
                                        }
                                        Actor.checkPlayerCollision(this);
                                    }
                                }
                            }
                        } else {
                            changeAction(0);
                        }
                    }
                    break;
                case 12:
                    if (!tryClimb()) {
                        updateNearbyTarget(true);
                        if (grabbed != null && counters[39] != 2) {
                            if (counters[27] == 0 || !tryInteract()) {
                                releaseAssigneeIfNoTarget();
                                if (!tryClimb()) {
                                    moveWithCamera();
                                }
                            }
                        } else if (ScreenController.isFlagGroupSet(16350)) {
                            if (state != 51) {
                                changeAction(1);
                            }
                        } else {
                            changeAction(0);
                        }
                    }
                    break;
                case 13:
                    updateCells();
                    if (!moveTowards(walkTarget.posX, walkTarget.posY, 2048)) {
                        if (isAnimDone()) {
                            if (isGrabbing()) {
                                walkTarget.clear();
                                walkTarget = null;
                                setAnim(88, -1);
                                state = 11;
                            } else {
                                setAnim(33, -1);
                            }
                        }
                        break;
                    }
                    walkTarget.clear();
                    walkTarget = null;
                    if (isGrabbing()) {
                        setAnim(88, -1);
                        state = 11;
                        break;
                    }
                    setAnim(0, -1);
                    state = 0;
                    break;
                case 14:
                case 40:
                case 41: {
                    int tx = counters[13];
                    int ty = counters[14];
                    int frames = getFrameCount();
                    int dx = counters[13] - counters[0];
                    int dy = counters[14] - counters[1];
                    int vx = dx / frames;
                    int vy = dy / frames;
                    if (state == 14) {
                        layer = 101;
                    }
                    if (moveAlongPath(tx, ty, vx, vy) && isAnimDone()) {
                        if (state != 14) {
                            changeAction(0);
                        } else {
                            layer = 100;
                            changeAction(11);
                        }
                    }
                    break;
                }
                case 15:
                    if (ScreenController.isFlagGroupSet(16350)) {
                        changeAction(16);
                    }
                    if (ScreenController.isLockedFlagSet(1)) {
                        changeAction(11);
                    }
                    break;
                case 16:
                    moveLeftRight();
                    towedActor.setVelocity(velX, velY);
                    towedActor.parent.setVelocity(velX, velY);
                    towedActor.move();
                    towedActor.parent.move();
                    towedActor.advanceBoxA();
                    towedActor.target.setVelocity(velX, velY);
                    towedActor.target.move();
                    towedActor.target.advanceBoxB();
                    break;
                case 19:
                    handleSlide();
                    break;
                case 21:
                case 22:
                case 23:
                case 24: {
                    int frames = getFrameCount();
                    int anim = getAnimId();
                    for (int i = 0; i < frames; i++) {
                        checkHit(0, sprite.frameAt(anim, i));
                    }
                    switch (state) {
                        case 21:
                            if (isAnimDone()) {
                                changeAction(22);
                                if (interactTarget != null) {
                                    interactTarget.changeAction(2);
                                }
                            }
                            break;
                        case 22:
                            if (ScreenController.isFlagGroupSet(16350)) {
                                changeAction(23);
                            }
                            break;
                        case 23:
                            if (ScreenController.isFlagGroupSet(16350)) {
                                changeAction(23);
                                break;
                            }
                            changeAction(22);
                            break;
                        case 24:
                            if (isAnimDone()) {
                                changeAction(0);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 26:
                    break;
                case 27:
                case 49:
                    layer = 100;
                    if (isAnimDone()) {
                        if (prevState != 39) {
                            setAnim(savedAnim, 1);
                        }
                        if (prevState >= 0) {
                            changeAction(prevState);
                        }
                        return;
                    }
                    if (canDrop(0)) {
                        ScreenController.playSound(22);
                        int shotX = posX + Actor.offsets[0];
                        int shotY = posY + height + Actor.offsets[1];
                        Actor aim = target;
                        if (Actor.leader != null && Actor.leader.kind == KIND_PLATFORM && Actor.leader.hasFlag(2048)) {
                            aim = Actor.leader;
                        }
                        if (aim == null) {
                            spawnUnitFull(null, posX + GLLib.toFixed(isFacingLeft() ? -200 : 200), posY, shotX, shotY, 0, 35, 0, 1, -1, 0, -1, 11);
                        } else {
                            if (aim.kind == KIND_PLATFORM) {
                                aim.startAttack();
                            }
                            spawnUnitTyped(aim, shotX, shotY, 35, 0, 1, 0, -1, 11);
                        }
                    }
                    break;
                case 28:
                    if (isAnimDone()) {
                        Actor.player.counters[55]--;
                        Actor.player.counters[54] = itemDefs[curItem * 7];
                        changeAction(prevState);
                    }
                    break;
                case 29:
                    if (getCurrentFrame() == 5 && parent != null) {
                        parent.changeAction(4);
                        if (parent.sprite == ScreenController.sprites[58]) {
                            parent.setAnim(55, 1);
                        } else {
                            parent.setAnim(1, 1);
                        }
                    }
                    if (!isAnimDone() && getAnimId() != 0) {
                        break;
                    }
                    setAnim(0, 1);
                    setAnim(33, 1);
                    changeAction(13);
                    break;
                case 30:
                    if (getCurrentFrame() == 5 && parent != null) {
                        if (parent.stats[16] == 1) {
                            parent.setFlags(1);
                        }
                        parent.setAnim(8, 1);
                        parent.changeAction(15);
                    }
                    if (isAnimDone()) {
                        changeAction(0);
                    }
                    break;
                case 31:
                    handleWalk();
                    break;
                case 32:
                    handleSwing();
                    break;
                case 33:
                    handleWait();
                    break;
                case 36:
                    handleSearch();
                    break;
                case 37:
                    handleFinish();
                    break;
                case 38:
                    handleTalk();
                    break;
                case 39:
                    handleAttack();
                    break;
                case 42:
                    if (getAnimId() == 69 && isAnimDone()) {
                        setAnim(70, 1);
                        changeAction(43);
                        break;
                    }
                    if (getAnimId() == 154 && isAnimDone()) {
                        setAnim(75, 1);
                        changeAction(43);
                    }
                    break;
                case 43: {
                    int tx = counters[13];
                    int ty = counters[14];
                    counters[0] = counters[0] + 256;
                    if (stepTowards(tx, ty, counters[0]) && isAnimDone()) {
                        if (getAnimId() == 70) {
                            setAnim(71, 1);
                        }
                        ScreenController.playSound(55);
                        changeAction(44);
                    }
                    break;
                }
                case 44:
                    if (isAnimDone()) {
                        changeAction(0);
                    }
                    break;
                case 45:
                    updateScreenDelta();
                    if (isAnimDone()) {
                        changeAction(0);
                    }
                    break;
                case 46:
                    updateCompanion();
                    ScreenController.bossIntro = true;
                    break;
                case 47:
                    if (isAnimDone()) {
                        changeAction(0);
                    }
                    break;
                case 48:
                    if (!tryClimb()) {
                        checkLadder();
                        if (zoneId == 1) {
                            faceRight();
                        } else if (zoneId == 2) {
                            faceLeft();
                        }
                        if (ladderNode == null) {
                            if (ScreenController.isFlagGroupSet(16350)) {
                                changeAction(1);
                            } else {
                                changeAction(0);
                            }
                        } else if (counters[27] == 0 || !tryInteract()) {
                            releaseAssigneeIfNoTarget();
                            moveAndAttack();
                        }
                    }
                    break;
                case 50:
                    if (isAnimDone()) {
                        changeAction(37);
                        if (counters[41] != 4 && counters[41] != 0) {
                            if (counters[41] == 2) {
                                setAnim(32, 1);
                                break;
                            }
                            if (counters[41] == 6) {
                                setAnim(30, 1);
                            }
                            break;
                        }
                        setAnim(31, 1);
                        break;
                    }
                    if (!ScreenController.isSecondaryFlagSet(16350)) {
                        changeAction(11);
                    }
                    break;
                case 51:
                    if (ScreenController.isSecondaryFlagSet(16350)) {
                        holdTicks++;
                    } else {
                        holdTicks = 0;
                    }
                    if (holdTicks > 2) {
                        counters[39] = 2;
                        if (ScreenController.isSecondaryFlagSet(1028)) {
                            setAnim(139, 1);
                        }
                        if (ScreenController.isSecondaryFlagSet(2304)) {
                            setAnim(138, 1);
                        }
                        if (ScreenController.isSecondaryFlagSet(4112)) {
                            setAnim(140, 1);
                        }
                        if (ScreenController.isSecondaryFlagSet(8256)) {
                            setAnim(140, 1);
                        }
                        changeAction(55);
                        break;
                    }
                    if (!ScreenController.isSecondaryFlagSet(16350)) {
                        changeAction(11);
                    }
                    break;
                case 52:
                    if (ScreenController.isSecondaryFlagSet(16350)) {
                        holdTicks++;
                    } else {
                        holdTicks = 0;
                    }
                    if (holdTicks > 6) {
                        changeAction(1);
                        posY += 1280;
                        break;
                    }
                    if (!ScreenController.isSecondaryFlagSet(16350)) {
                        changeAction(39);
                    }
                    break;
                case 53:
                    if (Actor.alwaysActive) {
                        if (tryClimb()) {
                            if (grabbed == null) {
                                counters[40] = 0;
                            } else {
                                counters[40] = 1;
                            }
                        } else {
                            releaseAssigneeIfNoTarget();
                            if (!tryInteract()) {
                                if (counters[27] != 0) {
                                    setVelocity(counters[27], 0);
                                    setAnim(5, -1);
                                }
                                if (ScreenController.isFlagGroupSet(16350)) {
                                    setAnim(5, -1);
                                    changeAction(54);
                                }
                                if (ScreenController.isPrimaryFlagSet(16416)) {
                                    if (Actor.inputLocked) {
                                        Actor.inputLocked = false;
                                    } else {
                                        handleActionKey(53);
                                    }
                                }
                                if (ScreenController.isPrimaryFlagSet(262144) && !inputDisabled) {
                                    handleAltAction(53);
                                }
                            }
                        }
                    }
                    break;
                case 54:
                    if (counters[27] != 0 && tryInteract()) {
                        break;
                    }
                    releaseAssigneeIfNoTarget();
                    if (!tryClimb()) {
                        moveRunning();
                        if (ScreenController.isPrimaryFlagSet(16416)) {
                            if (Actor.inputLocked) {
                                Actor.inputLocked = false;
                            } else {
                                handleActionKey(53);
                            }
                        }
                    }
                    break;
                case 55:
                    updateScreenDelta();
                    if (isAnimDone()) {
                        if (ScreenController.isSecondaryFlagSet(16350)) {
                            changeAction(1);
                        } else {
                            changeAction(0);
                        }
                    }
                    break;
                case 56:
                    if (isAnimDone()) {
                        if (ScreenController.isSecondaryFlagSet(16350)) {
                            changeAction(1);
                        } else {
                            changeAction(0);
                        }
                    }
                    break;
                case 57:
                    handleMenuChoice();
                    break;
                case 58:
                    stepDown();
                    break;
                case 59:
                    if (!isAnimDone() && getCurrentFrame() != sprite.getAnimLength(getAnimId()) - 1) {
                        break;
                    }
                    returnToIdle();
                    break;
                case 60:
                    startDash();
                    break;
                case 61:
                    if (isAnimDone()) {
                        changeAction(62);
                    }
                    break;
                case 62:
                    if (walkTarget != null) {
                        int ty = walkTarget.posY;
                        if (moveTowards(walkTarget.posX, ty, 4096)) {
                            setAnim(153, 1);
                            target.lookAt(walkTarget.posX, walkTarget.posY);
                            changeAction(63);
                        }
                        break;
                    }
                    return;
                case 63:
                    if (isAnimDone()) {
                        ScreenController.playSound(29);
                        setAnim(185, 1);
                        changeAction(47);
                    }
                    break;
                case 64:
                    handleScroll();
                    break;
                case 65:
                    handleSquad();
                    break;
                case 66:
                    handleSquadMove();
                    break;
                case 67:
                    if (Actor.player.hook != null) {
                        posX = Actor.player.hook.posX;
                        posY = Actor.player.hook.posY + 10240;
                    }
                    break;
                case 68:
                    if (Actor.player.hook != null) {
                        posX = Actor.player.hook.posX;
                        posY = Actor.player.hook.posY + 46080;
                    }
                    if (hook != null) {
                        if (ScreenController.isSecondaryFlagSet(16416) && ScreenController.focusActor.aimEnabled) {
                            Actor.player.hook.counters[4] = 1;
                        }
                        if (ScreenController.isSecondaryFlagSet(16350)) {
                            int offX = ScreenController.toViewX(hook.counters[6]) << 8;
                            int offY = ScreenController.toViewY(hook.counters[7]) << 8;
                            int prevAimX = offX + ScreenController.cameraX;
                            int prevAimY = ScreenController.cameraY + offY;
                            if (ScreenController.isSecondaryFlagSet(8776)) {
                                offX += 4096;
                            }
                            if (ScreenController.isSecondaryFlagSet(4242)) {
                                offX -= 4096;
                            }
                            if (ScreenController.isSecondaryFlagSet(1038)) {
                                offY -= 4096;
                            }
                            if (ScreenController.isSecondaryFlagSet(2944)) {
                                offY += 4096;
                            }
                            hook.counters[8] = offX;
                            hook.counters[9] = offY;
                            int aimX = offX + ScreenController.cameraX;
                            int aimY = ScreenController.cameraY + offY;
                            int clampedX = Actor.clamp(aimX, ScreenController.viewBounds[0], ScreenController.viewBounds[2]);
                            int clampedY = Actor.clamp(aimY, ScreenController.viewBounds[1], ScreenController.viewBounds[3]);
                            int angle = GLLib.angle(clampedX - posX, clampedY - (posY - getRange()));
                            boolean rejected;
                            if (Actor.distance(clampedX, clampedY, bounds[0] + (bounds[2] - bounds[0] >> 1), bounds[1] + (bounds[3] - bounds[1] >> 1)) > 0
                                    && isInRange(angle)) {
                                rejected = false;
                            } else {
                                clampedX = prevAimX;
                                rejected = true;
                                clampedY = prevAimY;
                            }
                            hook.counters[8] = clampedX - ScreenController.cameraX;
                            hook.counters[9] = clampedY - ScreenController.cameraY;
                            hook.counters[6] = clampedX;
                            hook.counters[7] = clampedY;
                            hook.counters[10] = Actor.distance(clampedX, clampedY, posX, posY);
                            if (!rejected) {
                                hook.counters[5] = angle;
                            }
                        }
                        hook.counters[6] += hook.velX;
                        faceRight();
                        setAnim(frameSetB[(hook.counters[5] + (cellSize >> 1)) / cellSize % 16], -1);
                        if (canDrop(0)) {
                            int shotX = posX + Actor.offsets[0];
                            spawnShot(null, hook.counters[6], hook.counters[7], shotX, posY, -Actor.offsets[1], 9);
                        }
                    }
                    break;
                case 69:
                    resetTicks();
                    if (ScreenController.isSecondaryFlagSet(16350) && (ScreenController.activeScript == null || !ScreenController.activeScript.isRunning())
                            && (ScreenController.activeDialog == null || ScreenController.activeDialog != null && !ScreenController.activeDialog.isHoldFinished())
                            && ScreenController.getCameraMode() != 5) {
                        panCamera();
                    } else {
                        panX /= 2;
                        panY /= 2;
                    }
                    if (ScreenController.activeScript != null && ScreenController.activeScript.isRunning()
                            || ScreenController.activeDialog != null && (ScreenController.activeDialog == null || ScreenController.activeDialog.isHoldFinished())
                            || ScreenController.getCameraMode() == 5 || !ScreenController.isPrimaryFlagSet(16416)) {
                        break;
                    }
                    startCutscene();
                    return;
                case 70:
                    if (cameraMoving) {
                        updateCutscene();
                    }
                    break;
                case 71:
                    if (isAnimDone()) {
                        changeAction(prevState);
                    }
                    break;
                case 72:
                    setAnim(getAnimId(), 1);
                    setFrameIndex(getFrameCount() - 1);
                    ScreenController.setGameOver(true);
                    break;
                case 73:
                    Actor.player.setHealth(0);
                    setAnim(getAnimId(), 1);
                    velY = 1280;
                    move();
                    ScreenController.setGameOver(true);
                    break;
                default:
                    changeAction(0);
                    break;
            }
            if ((state == 0 || state == 53 || state == 54) && Actor.player.counters[61] != 1 && Actor.mainUnit != null && Actor.mainUnit.isOnScreen()
                    && (Actor.mainUnit.linkedActor != null || posX != Actor.mainUnit.counters[3]) && velX == 0 && velY == 0
                    && (posX > Actor.mainUnit.bounds[2] || posX < Actor.mainUnit.bounds[0]) && pulseCounter++ % 16 == 0) {
                for (int i = 0; i < 3; i++) {
                    createButton(GLLib.toFixed(Actor.player.x + (i - 1) * 30) + ScreenController.cameraX,
                            GLLib.toFixed(Actor.player.y + (i - 1) * 30) + ScreenController.cameraY, true).setFlags(2097152);
                }
            }
            if (counters[27] != 0) {
                if (counters[27] > 0) {
                    faceRight();
                } else {
                    faceLeft();
                }
            }
            counters[30] = 0;
            visible = isAnimDriven();
            counters[58] = 0;
            if ((state == 11 || state == 12 || state == 50) && atLeftSide()) {
                counters[58] = 1;
            }
            if (state != 37) {
                Actor.updateMovement(isMoving(), this);
            }
            if (velX != 0 || velY != 0) {
                if (state != 45 && state != 4 && state != 37) {
                    applyMove();
                }
                move();
            }
            resetVelocity();
            updateBounds(2);
            updateBounds(100);
            updateBounds(0);
            updateBounds(1);
            updateBounds(99);
            if (Actor.player != null && Actor.player.isOnScreen()) {
                ScreenController.playerVisible = Actor.rectsOverlap(Actor.player.bounds, ScreenController.viewBounds);
            }
            if (state == 6 && canDrop(0)) {
                int shotX = posX + Actor.offsets[0];
                Actor aim;
                if (target != null && !target.hasFlag(16384)) {
                    aim = target;
                    if (aim.isSolid()) {
                        Actor.hitCount++;
                    }
                } else {
                    aim = null;
                }
                int shotType;
                switch (curItem) {
                    case 1: {
                        ScreenController.playSound(53);
                        int shotY = posY + Actor.offsets[1];
                        if (target == null) {
                            spawnUnitFull(null, isFacingLeft() ? ScreenController.viewBounds[0] : ScreenController.viewBounds[2], posY, shotX, shotY, 0, 35, 10, 1, -1, 0, -1, 8);
                            shotType = 1;
                            break;
                        }
                        spawnUnitTyped(target, shotX, shotY, 35, 10, 1, 0, -1, 8);
                        shotType = 1;
                        break;
                    }
                    case 2:
                        shotType = 12;
                        break;
                    case 3:
                        shotType = 11;
                        break;
                    case 4:
                        shotType = 13;
                        if (counters[57] < GLLib.frameCounter) {
                            counters[57] = GLLib.frameCounter + 16;
                            ScreenController.setNextState(2, 0, 8);
                        }
                        break;
                    default:
                        shotType = 1;
                        break;
                }
                if (curItem != 1) {
                    spawnUnit(aim, shotX, posY, -Actor.offsets[1], shotType);
                }
                doAttackFollow();
                counters[54]--;
                releaseLock();
            }
            if (ScreenController.isTypeFourState() || ScreenController.isStateEight()) {
                handleGrab();
            }
            frameDone = false;
            if (!rerunLogic) {
                break;
            }
            rerunLogic = false;
        }
    }

    @Override
    public final void render() {
        int i = 0;
        if (ScreenController.isEventState()) {
            super.render();
        } else {
            sprite.frameSelect = itemDefs[lastCategory * 7 + 6];
            if (effectChild != null && !ScreenController.cutscenePlaying) {
                effectChild.setScreenPos(toViewX(posX, true), toViewY(bounds[1] - 2560, true));
                effectChild.drawSprite();
            }
            if (owner != null) {
                Actor.insertSorted(owner);
            }
            if (ScreenController.isTypeFourState() || ScreenController.isStateEight()) {
                if (!suppressInput) {
                    boolean specialPose;
                    switch (ScreenController.focusActor.animId) {
                        case 280:
                        case 281:
                        case 282:
                        case 283:
                        case 284:
                            specialPose = true;
                            break;
                        default:
                            specialPose = false;
                            break;
                    }
                    if (!specialPose) {
                        this.sprite.frameSelect = 1;
                    } else {
                        this.sprite.frameSelect = 2;
                    }
                } else {
                    this.sprite.frameSelect = 2;
                }
            }
            updateScreenPos();
            if (canFlip(0) && ScreenController.currentLevel == 5) {
                this.sprite.setMirror(true);
                flashState = 1;
            } else {
                flashState = 0;
            }
            if (counters[20] > 0) {
                counters[20]--;
                flashState = counters[20] % 2;
            }
            // takeHit sets hitFlash to 4. Even values draw flash state 7 mirrored, and
            // render counts hitFlash down, so the flash shows on two of the four frames.
            if (hitFlash > 0 && hitFlash % 2 == 0) {
                flashState = 7;
                this.sprite.setMirror(true);
            }
            alpha = stats[11];
            boolean tinted;
            if (stats[10] > 0 && stats[10] < 255) {
                tinted = true;
            } else {
                tinted = false;
            }
            if (tinted) {
                this.sprite.swapPalette(flashState, this.sprite.paletteCount - 1);
                this.sprite.setPaletteAlpha(flashState, stats[10]);
            }
            if ((Actor.cellLookup(animId, Actor.cellLayers) == -1 || animId == 31 && frameIndex >= 8) && Actor.player.counters[62] == 0) {
                paint();
            }
            if (visible) {
                if (stats[11] != 100 && stats[11] >= 0) {
                    int frame = getDrawFrame();
                    int drawX = this.x;
                    int drawY = this.y;
                    int drawFlags = getDrawFlags();
                    short alphaValue = stats[11];
                    GLLib.setRenderFlag(13);
                    GLLib.setEffectAlpha(alphaValue);
                    this.sprite.paintFrame(GLLib.graphics, frame, drawX, drawY, drawFlags);
                    GLLib.clearRenderFlag(13);
                } else {
                    this.sprite.paintFrame(GLLib.graphics, getDrawFrame(), this.x, this.y, getDrawFlags());
                }
            } else {
                drawSprite();
                lastX = this.x;
                lastY = this.y;
            }
            if (hitFlash > 0) {
                this.sprite.setMirror(false);
                hitFlash--;
            }
            if (tinted) {
                this.sprite.swapPalette(this.sprite.paletteCount - 1, flashState);
            }
            this.sprite.setMirror(false);
            this.sprite.frameSelect = -1;
            if (animId == 32) {
                for (int j = 0; j < Actor.objectCount; j++) {
                    Actor o = Actor.objects[j];
                    if (o != null && o.isSolid()) {
                        o.updateBounds(2);
                        if (Actor.rectsOverlap(o.bounds, Actor.player.bounds) && o.posY > Actor.player.posY) {
                            o.render();
                        }
                    }
                }
            }
            if (state == 11 || state == 12) {
                for (; i < Actor.objectCount; i++) {
                    Actor o = Actor.objects[i];
                    if (o != null && o.kind == KIND_CRATE && (o.animId == 40 || o.animId == 47)) {
                        o.updateBounds(2);
                        if (Actor.rectsOverlap(o.bounds, Actor.player.bounds) && o.posY > Actor.player.posY) {
                            o.render();
                        }
                    }
                }
            }
        }
    }

    @Override
    final int getRange() {
        int range = 16896;
        int anim = this.animId;
        switch (anim) {
            case 3:
            case 5:
            case 88:
            case 101:
            case 148:
            case 156:
                range = 10240;
                break;
            case 181:
            case 214:
                break;
            default:
                if (anim >= 15 && anim <= 23 || anim >= 228 && anim <= 236 || anim >= 255 && anim <= 263) {
                    break;
                }
                range = 24064;
                break;
        }
        return range;
    }

    @Override
    final boolean isPathBlocked() {
        boolean blocked = false;
        if (target != null) {
            int fromX = posX;
            int fromY = posY;
            int rangeVal = getRange();
            short[] cellsUsed = rangeVal != 24064 ? frameSetC : frameSetA;
            int angle = GLLib.angle(target.posX - posX, target.posY - target.getRange() - (posY - rangeVal));
            short anim = cellsUsed[((cellSize >> 1) + angle) / cellSize % 16];
            for (int i = 0; i < sprite.getAnimLength(anim); i++) {
                if (checkHit(0, i)) {
                    fromX += Actor.offsets[0];
                    fromY = Actor.offsets[1] + getOffsetY() + fromY;
                    break;
                }
            }
            int xOff = GLLib.fromFixed(GLLib.cos(angle) * 50);
            int yOff = GLLib.fromFixed(GLLib.sin(angle) * 50);
            return isBlockedBy(GLLib.fromFixed(fromX), GLLib.fromFixed(fromY), xOff, yOff);
        }
        return blocked;
    }

    @Override
    public final void updateScreenDelta() {
        resetVelocity();
        int anim = this.animId;
        int frame = this.frameIndex;
        if (frame != lastFrame) {
            velX = sprite.getFrameX(anim, frame) - sprite.getFrameX(anim, lastFrame);
            velY = sprite.getFrameY(anim, frame) - sprite.getFrameY(anim, lastFrame);
            lastFrame = frame;
            velX = GLLib.toFixed(velX);
            velY = GLLib.toFixed(velY);
            if (isFacingLeft()) {
                velX = -velX;
            }
        }
    }

    public final boolean isReadyToSwing() {
        boolean swinging;
        switch (state) {
            case 5:
                swinging = true;
                break;
            default:
                swinging = false;
                break;
        }
        return swinging;
    }

    public final boolean isBlockedState() {
        boolean blocked;
        switch (state) {
            case 0:
            case 1:
            case 6:
            case 9:
            case 11:
            case 12:
            case 28:
            case 37:
            case 39:
            case 43:
            case 48:
            case 53:
            case 54:
            case 60:
                blocked = true;
                break;
            default:
                blocked = false;
                break;
        }
        return blocked;
    }

    public final boolean isDropState() {
        boolean dropping = false;
        switch (state) {
            case 9:
                if (animId == 25) {
                    dropping = true;
                }
                break;
            default:
                break;
        }
        return dropping;
    }

    public final void clearFlagEight() {
        counters[8] = 0;
    }

    public final void resetAll() {
        saveGroundY();
        contactActor = null;
        pickupTarget = null;
        layer = 100;
    }

    public final void returnToIdle() {
        if (ScreenController.rotateRight(groupId) <= 0) {
            changeAction(3);
        } else if (!ScreenController.isEventState()) {
            spareLink = null;
            releaseHeld();
            if (parent != null && parent.kind == 7001) {
                parent.detach();
            }
            parent = null;
            if (height != 0) {
                if (height >= 0) {
                    saveGroundY();
                } else {
                    if (GLLib.abs(height) > 8960) {
                        changeAction(5);
                        return;
                    }
                    posY -= height;
                    saveGroundY();
                }
            } else {
                saveGroundY();
            }
            if (!Actor.alwaysActive) {
                changeAction(0);
            } else if (grabbed != null && counters[39] != 2) {
                if (state != 50 && state != 37) {
                    changeAction(11);
                }
            } else {
                int result = Actor.checkCollision(areaBounds, this);
                groundActor = Actor.collidedActor;
                switch (result) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        break;
                    default:
                        if (!ScreenController.isPrimaryFlagSet(16350) && !ScreenController.isSecondaryFlagSet(16350)) {
                            setAnim(actionTable[0][0], actionTable[0][1]);
                            changeAction(0);
                            break;
                        }
                        changeAction(1);
                        break;
                }
                visible = false;
            }
        }
    }

    public final void saveGroundY() {
        baseY = posY;
        height = 0;
    }

    final boolean atTopEdge() {
        return (counters[56] & 2) != 0;
    }

    final boolean atBottomEdge() {
        return (counters[56] & 0x10) != 0;
    }

    final boolean atLeftSide() {
        return (counters[56] & 0x80) != 0;
    }

    final boolean atRightSide() {
        return (counters[56] & 0x100) != 0;
    }

    public final boolean canControl() {
        return ScreenController.isEventState() ? !hasFlag(65536) && (ScreenController.activeScript == null || !ScreenController.activeScript.isRunning() || hasFlag(256))
                : (ScreenController.activeScript == null || hasFlag(256)) && (ScreenController.activeDialog == null || hasFlag(512));
    }

    public final boolean isTargetStunned() {
        return target != null && target.isSolid() && target.isStunned();
    }

    public final boolean isMoving() {
        boolean moving = true;
        if (counters[27] == 0) {
            switch (state) {
                case 1:
                case 12:
                case 19:
                case 48:
                    break;
                default:
                    moving = false;
                    break;
            }
        }
        return moving;
    }

    public final boolean isLocked() {
        return false;
    }

    final boolean isCutsceneActive() {
        return state == 69 || cameraMoving;
    }

    public final boolean canBeHit() {
        boolean hittable;
        switch (state) {
            case 4:
            case 5:
            case 7:
                hittable = false;
                break;
            default:
                hittable = true;
                break;
        }
        return hittable;
    }

    public final boolean isHurtState() {
        boolean hurt;
        switch (state) {
            case 4:
                hurt = true;
                break;
            default:
                hurt = false;
                break;
        }
        return hurt;
    }

    public final boolean canAct() {
        return (state == 0 || state == 6 || state == 11 || state == 31 || state == 32 || state == 12 || state == 53 || state == 71 || state == 19)
                && ScreenController.itemSwitchDelay <= 0;
    }

    final void loadItemState() {
        if (curItem != -1) {
            counters[54] = itemDefs[curItem * 7];
            counters[55] = itemDefs[curItem * 7 + 4];
            itemAnim = itemDefs[curItem * 7 + 1];
        }
    }

    final boolean hasExtraFlag() {
        return isMode(68) || isMode(67);
    }

    final boolean isImmune() {
        boolean immune = true;
        if ((!ScreenController.cutscenePlaying || hasFlag(256)) && cooldownTicks <= 0 && ScreenController.rotateRight(groupId) > 0
                && !ScreenController.debugFlags[6]) {
            switch (state) {
                case 3:
                case 13:
                case 14:
                case 26:
                case 27:
                case 36:
                case 37:
                case 40:
                case 41:
                case 49:
                    break;
                default:
                    immune = false;
                    break;
            }
        }
        return immune;
    }

    /**
     * Returns to state 69 and stops the camera sequence. Camera mode 7 is restored unless the
     * camera mode is 5.
     */
    final void endCutscene() {
        if (ScreenController.getCameraMode() != 5) {
            ScreenController.setCameraMode(7);
        }
        Actor.player.state = 69;
        cameraState = -1;
        GLLib.clearRenderFlag(4);
        cameraMoving = false;
    }

    /** Script command 28 (two arguments) records the bonus to award. */
    static int bonusIndex;
    /** Chase-stage counters kept in the checkpoint snapshot. */
    static int raceTime, boostLevel, boostCharge;
    static boolean boostActive;
    /**
     * Gameplay-screen state kept with the player: a queued HUD action (-1 none), the script clock,
     * the combo and stage counters, the speed cap and the HUD switches.
     */
    static int pendingAction = -1, scriptTimer, comboCounter, stageCounter, speedLimit;
    static boolean actOnTimeout, actionLocked, firePressed, jumpPressed, sessionActive, sessionPaused, specialActive, timerVisible;
    boolean helpVisible;

    /** Script command 11 (two arguments): the actor dragged in states 15 and 16. */
    static void attach(Actor actor) {
        towedActor = actor;
    }

    static void setSpeed(int speed) {
        speedLimit = speed;
    }

    static int defaultState() {
        return 0;
    }

    /** Brings health back to pct percent of the maximum (a retry from a checkpoint). */
    final void refill(int pct) {
        setHealth(getMaxHealth() * pct / 100);
    }

    /** Shots left for item: clip and spare clips of its slot, 0 when the item is in neither. */
    final int ammoFor(int item, boolean stashedOnly) {
        if (item == curItem && !stashedOnly) {
            return counters[54] + counters[55];
        }
        return item == prevItem && item != -1 ? counters[52] + counters[53] : 0;
    }

    /** Swaps to the stashed weapon. */
    final void nextWeapon() {
        if (prevItem != -1) {
            useItem(prevItem, 1);
        }
    }

    /** The scope and camera scenes draw on the screen itself. */
    final boolean usesScreenGraphics() {
        return isCutsceneActive();
    }
}
