/*
 * Runs binary scripts stored in ScreenController.animationData. Each script is an array of tracks,
 * and each track is a chain of keys; a key holds a step number and a list of opcodes with inline
 * arguments. start or restart binds a script and an owner and sets each track's read position.
 * update is then called every frame: it turns the time it is given into whole steps, and for each
 * live track it runs the current key's commands against that track's target, moving positions and
 * blending values toward the key step. Opcodes 100 and above go through executeOpcode, which
 * handles dialogs, sound, spawning and the timed input challenges driven by mode, matched and
 * finished. stop ends or loops the script, and many commands write static state in
 * ScreenController, Actor and PlayerEntity.
 */
package com.solsatra.android.GloftMC4M;

/**
 * One instance drives one script at a time. Actors hold their own instance in their effect field,
 * and ScreenController.activeScript may point at one; resetState and stop treat that one
 * specially.
 */
public final class ScriptPlayer {
    /**
     * Last track chosen by the random music picks in opcode 106; -1 means no pick yet. It is
     * static, so every player and both the 3-5 and 8-10 groups share it.
     */
    private static int lastPick = -1;
    /**
     * Set together with ScreenController.inputBlocked by command 32 value 1. While it is set,
     * update turns debug flag 2, primary input 1 or suspension into a skip request. start, restart
     * and stop clear it.
     */
    public boolean aborted;
    /** Set while a dialog that waits for a key is open; the script holds its step meanwhile. */
    public boolean dialogOpen;
    /**
     * While it is set and no skip is requested, update returns before doing anything. It also
     * keeps track moves from being applied to targets. start clears it.
     */
    public boolean done;
    /** The dialog text was laid out as one unwrapped line (ScreenController.setTextLines). */
    public boolean useCachedContent;
    /**
     * When set at the moment stop runs, the script restarts from step 0 instead of being torn
     * down. Command 32 value 0 and three-argument command 13 set it. start clears it, so each pass
     * must set it again to keep looping.
     */
    public boolean looping;
    /**
     * Index into ScreenController.animationData and animationIds, not the script id itself;
     * findScriptIndex maps an id to this index. Stays -1 until start runs.
     */
    public int scriptId;
    /**
     * Set on every step a camera track (type 1) is processed, so stop knows to restore the HUD
     * mode and highlights. Only start clears it.
     */
    private boolean sceneChanged;
    /**
     * While true, update advances one step on every call whatever the elapsed time. Dialogs and
     * one-shot sounds are suppressed, and the early return for done or an open dialog no longer
     * applies.
     */
    public boolean skipRequested;
    /**
     * -1 after start (not running), 0 or more while running, -2 after stop. update copies it to
     * currentStep before incrementing, so the commands of a pass see the old value; opcodes that
     * must wait decrement it.
     */
    public int step;
    /**
     * Byte offset of the next key for each track. A value at or past the track's last two bytes
     * means that track has ended.
     */
    public int[] trackPos;
    /**
     * Time carried toward the next step. It is compared with Actor.frameDelay, and the remainder
     * is kept so time from a slow frame is not lost.
     */
    private int elapsed;
    /**
     * Actor that replaces the target of type 3 tracks, and of type 2 tracks that name an enemy;
     * opcode 127 also prefers it. It is null after startWithoutOwner.
     */
    private Actor owner;
    private int pendingScript;
    /**
     * Skill id stored by opcode 101; -1 until then. start and stop do not reset it, so it carries
     * over between scripts. Values 10 and 2 send opcode 102 through the pre-pass at the top of
     * update.
     */
    private int mode;
    /**
     * currentStep at the moment opcode 101 ran; the mode 10 hold window is measured from it.
     */
    private int startTime;
    /**
     * Result of the current input challenge. Opcode 101 clears it, and opcode 102 sets it when the
     * expected input arrives.
     */
    private boolean matched;
    /**
     * Set once a challenge has been resolved before its key step, which stops opcode 102 from
     * polling input again.
     */
    private boolean finished;

    /**
     * Leaves the player unbound: with scriptId -1, isFinished reports true until start binds a
     * script.
     */
    public ScriptPlayer() {
        this.scriptId = -1;
        this.aborted = false;
        this.pendingScript = -1;
        this.mode = -1;
        this.startTime = -1;
        this.matched = false;
        this.finished = false;
    }

    /**
     * Runs one opcode of 100 or above whose arguments start at pos. It returns the argument size
     * from ScreenController.getMappedValue, so the caller can skip those bytes whether or not
     * anything ran. trackEnd is the step of the key holding the opcode. Opcodes that must wait
     * (102 in mode 10, 111, 124) decrement step to hold their key step.
     */
    private int executeOpcode(int opcode, byte[] data, int pos, int currentStep, int trackEnd) {
        // The size is taken before any case runs, so cases that move the local pos while reading
        // do not change what is returned.
        int totalBytes = ScreenController.getMappedValue(opcode);

        // Opcode 102 runs on every step once a skill mode is set; all others only on their key step
        if (!(mode >= 0 && opcode == 102) && currentStep != trackEnd) {
            return totalBytes;
        }

        switch (opcode) {
            case 100:
                // Opens a dialog, attached to the given actor when it exists
                if (!skipRequested) {
                    // An owner id of zero or less, or one findFirstOf cannot find, puts the panel
                    // in ScreenController.activeDialog instead of on an actor. Either way any
                    // earlier panel in that slot is replaced, and the four following shorts are
                    // passed to show unchanged.
                    short ownerId = GLLib.readShort(data, pos);
                    Actor ownerActor = null;
                    if (ownerId > 0) {
                        ownerActor = Actor.findFirstOf(0, ownerId);
                    }
                    if (ownerActor != null) {
                        ownerActor.owner = null;
                        ownerActor.owner = new DialogPanel();
                        ownerActor.owner.show(ownerActor, ScreenController.sprites[1],
                                GLLib.readShort(data, pos + 2), GLLib.readShort(data, pos + 4),
                                GLLib.readShort(data, pos + 6), GLLib.readShort(data, pos + 8));
                    } else {
                        ScreenController.activeDialog = null;
                        ScreenController.activeDialog = new DialogPanel();
                        ScreenController.activeDialog.show(null, ScreenController.sprites[1],
                                GLLib.readShort(data, pos + 2), GLLib.readShort(data, pos + 4),
                                GLLib.readShort(data, pos + 6), GLLib.readShort(data, pos + 8));
                    }
                }
                break;

            case 101: {
                short skillId = GLLib.readShort(data, pos);
                short effectType = GLLib.readShort(data, pos + 2);
                // mode takes the raw skill id and startTime the current step; opcode 102 reads
                // both on later steps. The second short only decides whether the non-10 path seeds
                // the assignee's stats[10] and counters.
                mode = skillId;
                startTime = currentStep;
                int targetX = ScreenController.focusActor.posX;
                // The effect is placed 102400 / 4 = 25600 fixed-point units above the focus actor.
                // In event state it goes to the fixed point 102400, 61440, which are 400 << 8 and
                // 240 << 8.
                int targetY = ScreenController.focusActor.posY - 102400 / 4;
                if (ScreenController.isEventState()) {
                    targetX = 102400;
                    targetY = 61440;
                }

                // Skill 10 uses effect 191 and the skill camera. Any other skill uses effect mode
                // + 11 (13 for skill 2) and starts through startSkill. Either branch touches the
                // assignee only when playEffect returns true.
                if (mode == 10) {
                    short animFrame = 191;
                    if (ScreenController.focusActor.playEffect(animFrame, targetX, targetY, -1, true)) {
                        ScreenController.focusActor.assignee.setFlags(524288);
                        ScreenController.startSkillCamera();
                        ScreenController.focusActor.releaseChildAndReset();
                    }
                } else {
                    short animFrame = (short) (mode + 11);
                    if (ScreenController.focusActor.playEffect(animFrame, targetX, targetY, -1, true)) {
                        if (effectType >= 0) {
                            ScreenController.focusActor.assignee.stats[10] = 3;
                            // counters is created with one slot holding 100 only when it is
                            // missing, so an existing array keeps its values.
                            if (ScreenController.focusActor.assignee.counters == null) {
                                ScreenController.focusActor.assignee.counters = new int[1];
                                ScreenController.focusActor.assignee.counters[0] = 100;
                            }
                        }
                        ScreenController.focusActor.assignee.setFlags(524288);
                        ScreenController.startSkill(skillId, true);
                        ScreenController.focusActor.releaseChildAndReset();
                    }
                }
                // Input state is cleared and both result flags are reset, so the new challenge
                // starts unmatched and unfinished.
                ScreenController.clearInputState();
                this.matched = false;
                this.finished = false;
                break;
            }

            case 102: {
                // Arguments are the script passed on a match and the one passed on a miss. All
                // three branches follow one shape: poll input before trackEnd, react on trackEnd -
                // 1 or at the key, then choose a script at the key.
                short matchScript = GLLib.readShort(data, pos);
                short missScript = GLLib.readShort(data, pos + 2);
                if (mode == 10) {
                    if (currentStep < trackEnd && matched == false && finished == false) {
                        int targetX = ScreenController.focusActor.posX;
                        int targetY = ScreenController.focusActor.posY - 102400 / 4;
                        if (ScreenController.isEventState()) {
                            targetX = 102400;
                            targetY = 61440;
                        }
                        int elapsed = currentStep - startTime;
                        // Nothing is decided in the first 15 steps after opcode 101 unless the
                        // hold input (secondary flag 16416) is already down. After that, letting
                        // go finishes the challenge with end effect 193. Holding starts loop
                        // effect 192 when the assignee is not on it yet, but past 20 steps such a
                        // hold also ends the challenge. Example: startTime 4 and currentStep 19
                        // give elapsed 15, so a released input finishes on this pass.
                        if (elapsed >= 15 || ScreenController.isSecondaryFlagSet(16416)) {
                            elapsed = currentStep - startTime;
                            if (ScreenController.isSecondaryFlagSet(16416)) {
                                if (ScreenController.focusActor.assignee.animId != 192) {
                                    if (elapsed <= 20) {
                                        short loopFrame = 192;
                                        ScreenController.focusActor.playEffect(loopFrame, targetX, targetY, 1, false);
                                        ScreenController.focusActor.releaseChildAndReset();
                                    } else {
                                        finished = true;
                                        ScreenController.endSkillCamera();
                                        short endFrame = 193;
                                        ScreenController.focusActor.playEffect(endFrame, targetX, targetY, 1, false);
                                        ScreenController.focusActor.releaseChildAndReset();
                                    }
                                }
                            } else {
                                finished = true;
                                ScreenController.endSkillCamera();
                                short endFrame = 193;
                                ScreenController.focusActor.playEffect(endFrame, targetX, targetY, 1, false);
                                ScreenController.focusActor.releaseChildAndReset();
                            }
                        }
                    }
                    // The rest runs only on the key step. matched depends only on whether the hold
                    // input is still down at that moment.
                    if (currentStep != trackEnd) {
                        break;
                    }
                    if (ScreenController.isSecondaryFlagSet(16416)) {
                        matched = true;
                        ScreenController.endSkillCamera();
                    }
                    // Wait until the effect animation has played out
                    if (ScreenController.focusActor.assignee != null
                            && ScreenController.focusActor.assignee.sprite != null
                            && !ScreenController.focusActor.assignee.isAnimDone()
                            && ScreenController.focusActor.assignee.frameIndex
                            != ScreenController.focusActor.assignee.getFrameCount() - 1) {
                        // step is decremented while the animation has neither finished nor reached
                        // its last frame, so later passes keep evaluating this key instead of
                        // moving past it.
                        step--;
                        break;
                    }
                    // Velocity is zeroed after the release so the focus actor ends the challenge
                    // at rest.
                    ScreenController.focusActor.releaseChild();
                    ScreenController.focusActor.velX = 0;
                    ScreenController.focusActor.velY = 0;
                    // On a match, a matchScript of zero or less ends without a refresh. Otherwise
                    // the assignee is stopped and matchScript goes to the refresh below.
                    if (matched) {
                        if (matchScript <= 0) {
                            break;
                        }
                        if (ScreenController.focusActor.assignee != null) {
                            ScreenController.focusActor.assignee.stop();
                            ScreenController.focusActor.assignee = null;
                        }
                    } else {
                        // On a miss, missScript 0 applies the failure result to the focus actor:
                        // action 4, anim 6, 200 damage, screen effect 6 and flag 256. A negative
                        // missScript does nothing more, and neither case reaches the refresh. A
                        // positive missScript stops the assignee and falls through to the refresh
                        // below.
                        if (missScript <= 0) {
                            if (missScript == 0) {
                                if (ScreenController.focusActor.assignee != null) {
                                    ScreenController.focusActor.assignee.stop();
                                    ScreenController.focusActor.assignee = null;
                                }
                                ScreenController.focusActor.changeAction(4);
                                ScreenController.focusActor.setAnim(6, 1);
                                ScreenController.focusActor.takeDamage(200);
                                ScreenController.startScreenEffect(6, 1, 10);
                                ScreenController.focusActor.setFlags(256);
                            }
                            break;
                        }
                        if (ScreenController.focusActor.assignee != null) {
                            ScreenController.focusActor.assignee.stop();
                            ScreenController.focusActor.assignee = null;
                        }
                    }
                    ScreenController.refresh(matchScript);
                } else if (mode == 2 && ScreenController.isEventState()) {
                    if (currentStep < trackEnd && matched == false && finished == false) {
                        // Mode 2 in event state: each step before the key polls primary flag
                        // bitmaskTable[mode], and a hit marks the challenge matched and ends the
                        // skill camera.
                        for (int i = 0; i < 10; i++) {
                            if (ScreenController.isPrimaryFlagSet(ScreenController.bitmaskTable[mode])) {
                                matched = true;
                                ScreenController.endSkillCamera();
                                break;
                            }
                        }
                    }
                    // On the step before the key, an unmatched challenge plays effect mode + 1,
                    // which is 3 here. At the key, the matched or missed script id goes to refresh
                    // as it is, including zero or negative values.
                    if (currentStep == trackEnd - 1 && !matched) {
                        int targetX = ScreenController.focusActor.posX;
                        int targetY = ScreenController.focusActor.posY - 102400 / 4;
                        if (ScreenController.isEventState()) {
                            targetX = 102400;
                            targetY = 61440;
                        }
                        short loopFrame = (short) (mode + 1);
                        ScreenController.focusActor.playEffect(loopFrame, targetX, targetY, 1, false);
                        ScreenController.focusActor.releaseChildAndReset();
                    }
                    if (currentStep == trackEnd) {
                        ScreenController.focusActor.releaseChild();
                        int nextScript = 0;
                        if (matched) {
                            nextScript = matchScript;
                        } else {
                            nextScript = missScript;
                        }
                        ScreenController.refresh(nextScript);
                    }
                } else {
                    // Any other mode, and mode 2 outside event state. A hit shows the positive
                    // result and plays effect mode + 213 at the focus actor. This happens once,
                    // because matched then blocks further polling. If qteExpired is already true
                    // at that moment, finished is set too.
                    if (currentStep < trackEnd && matched == false && finished == false) {
                        for (int i = 0; i < 10; i++) {
                            if (ScreenController.isPrimaryFlagSet(ScreenController.bitmaskTable[mode])) {
                                matched = true;
                                ScreenController.showQteResult(true);
                                break;
                            }
                        }
                        if (matched && ScreenController.qteExpired()) {
                            finished = true;
                            ScreenController.showQteResult(true);
                        }
                        if (matched) {
                            short animFrameNormal = (short) (mode + 213);
                            ScreenController.focusActor.playEffect(animFrameNormal, ScreenController.focusActor.posX, ScreenController.focusActor.posY - 102400 / 4, 1, false);
                            ScreenController.focusActor.releaseChildAndReset();
                            ScreenController.showQteResult(true);
                        }
                    }
                    // An unmatched challenge plays effect mode + 1 and shows the negative result
                    // on the step before the key.
                    if (currentStep == trackEnd - 1 && !matched) {
                        int targetX = ScreenController.focusActor.posX;
                        int targetY = ScreenController.focusActor.posY - 102400 / 4;
                        if (ScreenController.isEventState()) {
                            targetX = 102400;
                            targetY = 61440;
                        }
                        short failFrame = (short) (mode + 1);
                        ScreenController.focusActor.playEffect(failFrame, targetX, targetY, 1, false);
                        ScreenController.focusActor.releaseChildAndReset();
                        ScreenController.showQteResult(false);
                    }
                    // At the key the focus actor is stopped and the chosen script goes to refresh.
                    // Unlike mode 10, a zero or negative id is not filtered out.
                    if (currentStep == trackEnd) {
                        ScreenController.focusActor.velX = 0;
                        ScreenController.focusActor.velY = 0;
                        short endScript = matched ? matchScript : missScript;
                        ScreenController.refresh(endScript);
                    }
                }
                break;
            }

            case 104:
            case 105: {
                short actorId = GLLib.readShort(data, pos);
                Actor target = null;
                if (actorId > 0) {
                    target = Actor.findFirstOf(0, actorId);
                }
                // The flag argument is a bit number, so 3 sets or clears mask 8. An actor id of
                // zero or less addresses no actor and nothing changes.
                short flag = GLLib.readShort(data, pos + 2);
                if (target != null) {
                    if (opcode == 104) {
                        target.setFlags(1 << flag);
                    } else if (opcode == 105) {
                        target.clearFlags(1 << flag);
                    }
                }
                break;
            }

            case 106: {
                int soundId = GLLib.getByte(data, pos);
                // Byte 0 is the sound id and byte 1 a loop switch where 0 means loop. Ids of 58
                // and above are ignored, ids below 16 are music on channel 0, and the rest are
                // one-shot sounds.
                boolean loop = GLLib.getByte(data, pos + 1) == 0;
                if (soundId < 58) {
                    if (soundId < 16) {
                        // Background music
                        ScreenController.stopChannel(0);
                        // The old music is stopped even while suspended, when no new track is
                        // started.
                        if (!ScreenController.isSuspended()) {
                            // Random variation for tracks 3-5, avoiding the previous pick
                            if (soundId >= 3 && soundId <= 5) {
                                soundId = GLLib.randomRange(3, 5);
                                // A repeat of the previous pick is moved to a neighbour: 3 becomes
                                // 4 or 5, 5 becomes 3 or 4, and 4 becomes 5. Example: lastPick 4
                                // and a roll of 4 play track 5 and store 5.
                                if (lastPick >= 0 && lastPick == soundId) {
                                    if (lastPick == 3) {
                                        soundId = GLLib.randomRange(4, 5);
                                    } else if (lastPick == 5) {
                                        soundId = GLLib.randomRange(3, 4);
                                    } else {
                                        soundId++;
                                    }
                                }
                                lastPick = soundId;
                            }
                            // Random variation for tracks 8-10, avoiding the previous pick
                            if (soundId >= 8 && soundId <= 10 && ScreenController.activeScript == null) {
                                soundId = GLLib.randomRange(8, 10);
                                if (lastPick >= 0 && lastPick == soundId) {
                                    if (lastPick == 8) {
                                        soundId = GLLib.randomRange(9, 10);
                                    } else if (lastPick == 10) {
                                        soundId = GLLib.randomRange(8, 9);
                                    } else {
                                        soundId++;
                                    }
                                }
                                lastPick = soundId;
                            }
                            ScreenController.playMusic(soundId, loop);
                        }
                    } else if (!skipRequested) {
                        // One-shot sound
                        ScreenController.playSound(soundId);
                    }
                }
                break;
            }

            case 107:
                // The three bytes go straight through as the screen effect's parameters.
                ScreenController.startScreenEffect(GLLib.getByte(data, pos), GLLib.getByte(data, pos + 1), GLLib.getByte(data, pos + 2));
                break;

            case 108: {
                short angle = GLLib.readShort(data, pos);
                // The short is shifted into the 8-bit fixed point used for positions, so 90
                // becomes 23040.
                ScreenController.focusActor.angle = angle << 8;
                break;
            }

            case 111: {
                // Centre of the current view: viewBounds plus 400 << 8 and 240 << 8. The assignee
                // is kept 12800 (50 << 8) above that point.
                int targetX = ScreenController.viewBounds[0] + 102400;
                int targetY = ScreenController.viewBounds[1] + 61440;

                Actor hero = Actor.player;
                // The first pass, with no assignee or no parent, spawns the assignee effect and a
                // parent actor whose stats[14] starts at 50, halfway through the range tested
                // below. Later passes only pin both actors to the view centre.
                if (hero.assignee == null || hero.parent == null) {
                    ScreenController.hideHud();
                    hero.trySpawn(16, targetX, targetY - 12800);
                    hero.releaseChildAndReset();
                    hero.parent = Actor.spawn(0, 0, 43, -1, 146, 200, 100);
                    hero.parent.posX = targetX;
                    hero.parent.posY = targetY;
                    hero.parent.stats[14] = 50;
                } else {
                    hero.assignee.posX = targetX;
                    hero.assignee.posY = targetY - 12800;
                    hero.parent.posX = targetX;
                    hero.parent.posY = targetY;
                }

                // The step is held until this value leaves the open range 0 to 100. At or below 0
                // takes the loseScript exit; 100 or more takes winScript.
                short timer = hero.parent.stats[14];
                short winScript = GLLib.readShort(data, pos);
                short loseScript = GLLib.readShort(data, pos + 2);
                // Stays on this step while the value is strictly between 0 and 100
                if (timer <= 0 || timer >= 100) {
                    boolean lost = timer <= 0;
                    // In the fourth scene, a win stops the assignee and passes winScript to
                    // refresh only when it is nonzero. A loss applies the same failure result as
                    // opcode 102 with missScript 0 instead of using loseScript. In other scenes
                    // the lose or win script is always passed on.
                    if (ScreenController.isFourthScene()) {
                        if (!lost) {
                            if (hero.assignee != null) {
                                hero.assignee.stop();
                                hero.assignee = null;
                            }
                            if (winScript != 0) {
                                ScreenController.refresh(winScript);
                            }
                            ScreenController.endSkillCamera();
                        } else {
                            if (hero.assignee != null) {
                                hero.assignee.stop();
                                hero.assignee = null;
                            }
                            ScreenController.focusActor.changeAction(4);
                            ScreenController.focusActor.setAnim(6, 1);
                            ScreenController.focusActor.takeDamage(200);
                            ScreenController.startScreenEffect(6, 1, 10);
                            ScreenController.focusActor.setFlags(256);
                            ScreenController.endSkillCamera();
                        }
                    } else {
                        short nextScript;
                        if (lost) {
                            nextScript = loseScript;
                            ScreenController.refresh(nextScript);
                            ScreenController.endSkillCamera();
                        } else {
                            nextScript = winScript;
                            ScreenController.refresh(nextScript);
                            ScreenController.endSkillCamera();
                        }
                    }
                    // Clearing hero.parent also lets update's check for opcode 111 continue the
                    // pass, so the track moves past this key.
                    if (hero.parent != null) {
                        hero.parent.stop();
                    }
                    hero.parent = null;
                } else {
                    step--;
                }
                break;
            }

            case 112: {
                short ownerId = GLLib.readShort(data, pos);
                Actor actor = null;
                if (ownerId > 0) {
                    actor = Actor.findFirstOf(0, ownerId);
                }
                int offset = pos + 2;
                short left = GLLib.readShort(data, offset);
                offset += 2;
                short top = GLLib.readShort(data, offset);
                offset += 2;
                short right = GLLib.readShort(data, offset);
                offset += 2;
                short bottom = GLLib.readShort(data, offset);
                // Only kind 0 actors take the rectangle: the origin in fixed point, the size in
                // plain units. Example: left 10, top 20, right 50, bottom 80 store 2560, 5120, 40
                // and 60. An existing counters array is reused as it is.
                if (actor != null && actor.kind == 0) {
                    if (actor.counters == null) {
                        actor.counters = new int[4];
                    }
                    actor.counters[0] = left << 8;
                    actor.counters[1] = top << 8;
                    actor.counters[2] = right - left;
                    actor.counters[3] = bottom - top;
                }
                break;
            }

            case 113: {
                short casterId = GLLib.readShort(data, pos);
                Actor caster = null;
                if (casterId > 0) {
                    caster = Actor.findFirstOf(0, casterId);
                }
                short victimId = GLLib.readShort(data, pos + 2);
                Actor victim = null;
                if (victimId > 0) {
                    victim = Actor.findFirstOf(0, victimId);
                }
                if (caster != null && victim != null) {
                    int frameTotal = caster.getFrameCount();
                    // Fills Actor.offsets with the first matching frame point
                    for (int frame = 0; frame < frameTotal; frame++) {
                        if (caster.sprite.findFrameLink(frame, 0, Actor.offsets) != null) {
                            break;
                        }
                    }
                    caster.shootAt(victim, caster.posX + Actor.offsets[0],
                            caster.posY + Actor.offsets[1], 11, 0, 0, 40, 2, 50);
                }
                break;
            }

            case 114: {
                // Two 4-byte positions follow, then two unsigned bytes, 10 bytes in all. The local
                // pos moves only to read them and does not change the returned size.
                int x = GLLib.getInt(data, pos);
                pos += 4;
                int y = GLLib.getInt(data, pos);
                pos += 4;
                int kind = GLLib.getByte(data, pos) & 255;
                pos++;
                int count = GLLib.getByte(data, pos) & 255;
                ScreenController.summon(x, y, kind, count);
                break;
            }

            case 116: {
                short attackerId = GLLib.readShort(data, pos);
                Actor attacker = null;
                if (attackerId > 0) {
                    attacker = Actor.findFirstOf(0, attackerId);
                }
                short victimId = GLLib.readShort(data, pos + 2);
                Actor areaTarget = null;
                if (victimId > 0) {
                    areaTarget = Actor.findFirstOf(0, victimId);
                }
                int attackType = GLLib.getByte(data, pos + 4) & 255;
                if (attacker != null && areaTarget != null) {
                    // The first frame for which checkHit(0, frame) is true supplies the launch
                    // point through Actor.offsets, and its y offset is passed negated. Attack type
                    // 4 fires an effect shot, and any other value spawns a unit of that type. If
                    // no frame hits, nothing happens.
                    for (int frameTotal = attacker.getFrameCount(), frame = 0; frame < frameTotal; frame++) {
                        if (attacker.checkHit(0, frame)) {
                            int startX = attacker.posX + Actor.offsets[0];
                            if (attackType == 4) {
                                attacker.shootEffectAt(areaTarget, startX, attacker.posY,
                                        -Actor.offsets[1], 35, 0, 1, 5, -1, 11);
                            } else {
                                attacker.spawnUnit(areaTarget, startX, attacker.posY,
                                        -Actor.offsets[1], attackType);
                            }
                            break;
                        }
                    }
                }
                break;
            }

            case 117: {
                // Set target
                short actorId = GLLib.readShort(data, pos);
                pos += 2;
                Actor actor = null;
                Actor newTarget = null;
                if (actorId > 0) {
                    actor = Actor.findFirstOf(0, actorId);
                }
                // A target id of zero or less, or one that is not found, clears the actor's target
                // rather than leaving the old one.
                short targetId = GLLib.readShort(data, pos);
                if (targetId > 0) {
                    newTarget = Actor.findFirstOf(0, targetId);
                }
                if (actor != null) {
                    actor.target = newTarget;
                }
                break;
            }

            case 118: {
                short actorId = GLLib.readShort(data, pos);
                pos += 2;
                Actor actor = null;
                if (actorId > 0) {
                    actor = Actor.findFirstOf(0, actorId);
                }
                if (actor != null) {
                    short value = GLLib.readShort(data, pos);
                    actor.initPanels();
                    Actor.cellLayers[2].setAnim(-1, -1);
                    // value 0 puts the actor in state 7 with anim 0. Any other value goes into
                    // counters[9], with state 6 and counters 19 and 20 set to 400 and -30, so
                    // counters must hold at least 21 entries.
                    if (value == 0) {
                        actor.state = 7;
                        actor.setAnim(0, -1);
                    } else {
                        actor.counters[9] = value;
                        actor.state = 6;
                        actor.counters[19] = 400;
                        actor.counters[20] = -30;
                    }
                }
                break;
            }

            case 124: {
                int targetX = ScreenController.viewBounds[0] + 102400;
                int targetY = ScreenController.viewBounds[1] + 61440;
                // A hold challenge on the player's assignee, driven by its anim: 191 waits for
                // input, 192 is the hold, 193 is the failure ending. Each pass pins the assignee
                // to the view centre, or starts effect 191 when the player lacks a flagged
                // assignee and a parent.
                if (Actor.player.assignee != null
                        && Actor.player.assignee.hasFlag(32)
                        && Actor.player.parent != null) {
                    Actor.player.assignee.posX = targetX;
                    Actor.player.assignee.posY = targetY - 12800;
                } else {
                    short startFrame = 191;
                    Actor.player.playEffect(startFrame, targetX, targetY - 12800, 1, false);
                    Actor.player.releaseChildAndReset();
                }
                short successScript = GLLib.readShort(data, pos);
                short failScript = GLLib.readShort(data, pos + 2);
                // While 191 plays, the step is held. It fails when 191 finishes. After at least
                // three repeats, either 16416 flag switches to 192, and with no input a true
                // qteExpired fails it. Failure passes failScript to refresh and switches the anim
                // to 193.
                if (Actor.player.assignee.animId == 191) {
                    step--;
                    if (Actor.player.assignee.isAnimDone()) {
                        ScreenController.refresh(failScript);
                        Actor.player.assignee.setAnim(193, 1);
                    } else if (Actor.player.assignee.getRepeatCount() >= 3) {
                        if (ScreenController.isSecondaryFlagSet(16416)
                                || ScreenController.isPrimaryFlagSet(16416)) {
                            short holdFrame = 192;
                            Actor.player.playEffect(holdFrame, targetX,
                                    targetY - 12800, 1, false);
                            Actor.player.releaseChildAndReset();
                        } else if (ScreenController.qteExpired()) {
                            ScreenController.refresh(failScript);
                            Actor.player.assignee.setAnim(193, 1);
                        }
                    }
                } else if (Actor.player.assignee.animId == 192) {
                    if (Actor.player.assignee.isAnimDone()) {
                        ScreenController.refresh(successScript);
                        ScreenController.focusActor.releaseChild();
                    } else {
                        step--;
                        if (!ScreenController.isSecondaryFlagSet(16416)) {
                            ScreenController.refresh(failScript);
                            Actor.player.assignee.setAnim(193, 1);
                        }
                    }
                } else if (Actor.player.assignee.animId == 193) {
                    if (Actor.player.assignee.isAnimDone()) {
                        ScreenController.focusActor.releaseChild();
                    } else {
                        step--;
                    }
                }
                break;
            }

            case 125: {
                // Only the first short is used: the script id the spawned minion runs. The second
                // is read and discarded.
                short scriptRef = GLLib.readShort(data, pos);
                GLLib.readShort(data, pos + 2);
                if (Actor.activeBoss != null) {
                    Actor boss = Actor.activeBoss;
                    int limit = 3;
                    // The limit is maxTargets, or 3 while maxTargets is 0 or less; it is checked
                    // against targetCount, which this opcode increments once per spawn.
                    if (ScreenController.maxTargets > 0) {
                        limit = ScreenController.maxTargets;
                    }
                    if (ScreenController.targetCount < limit) {
                        Actor minion;
                        // routeSteps[routeIndex] picks the child kind. 0 gives 2, 1 gives 3, and 3
                        // gives 2 with stats bit 0x200, actionMode 1 and stats[7] 0; anything else
                        // gives 11. routeIndex moves on by one per spawn.
                        if (Actor.routeSteps[Actor.routeIndex] == 0) {
                            minion = boss.spawnChild(2);
                        } else if (Actor.routeSteps[Actor.routeIndex] == 1) {
                            minion = boss.spawnChild(3);
                        } else if (Actor.routeSteps[Actor.routeIndex] == 3) {
                            minion = boss.spawnChild(2);
                            minion.stats[22] |= 0x200;
                            minion.actionMode = 1;
                            minion.stats[7] = 0;
                        } else {
                            minion = boss.spawnChild(11);
                        }
                        ScreenController.targetCount++;
                        boss.state = 0;
                        Actor.routeIndex++;
                        minion.setFlags(64);
                        // The minion runs its own ScriptPlayer with itself as owner, so its type 3
                        // tracks act on it. resetState sets step 0, so it starts on its next
                        // update.
                        minion.effect = new ScriptPlayer();
                        minion.effect.start(findScriptIndex(scriptRef), minion);
                        minion.effect.resetState();
                    }
                }
                break;
            }

            case 126: {
                short actorId = GLLib.readShort(data, pos);
                pos += 2;
                Actor actor = null;
                if (actorId > 0) {
                    actor = Actor.findFirstOf(0, actorId);
                }
                short bits = GLLib.readShort(data, pos);
                if (actor != null) {
                    short[] stats = actor.stats;
                    // Bits are ORed in and never cleared here, so repeated calls add up.
                    stats[6] = (short) (bits | stats[6]);
                }
                break;
            }

            default:
                break;
        }

        return totalBytes;
    }

    /**
     * Linear search of ScreenController.animationIds that returns the first index holding the id.
     * Ids of zero or less and ids not in the table both give -1, so a negative result means no
     * script.
     */
    public static int findScriptIndex(int id) {
        if (id > 0) {
            for (int i = 0; i < ScreenController.animationIds.length; i++) {
                if (ScreenController.animationIds[i] == id) {
                    return i;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Binds a script and owner and rewinds every track without making the player run: step -1
     * keeps update and isRunning idle until resetState or restart sets step 0. mode, matched,
     * finished and dialogOpen are not reset, so a challenge mode carries into the new script.
     */
    public final void start(int index, Actor owner) {
        this.owner = owner;
        this.step = -1;
        this.elapsed = 0;
        this.sceneChanged = false;
        this.looping = false;
        this.skipRequested = false;
        this.aborted = false;
        this.done = false;
        // Input is unblocked here because command 32 value 1 of a previous script may have left it
        // blocked.
        ScreenController.inputBlocked = false;
        byte[][] tracks = ScreenController.animationData[index];
        this.trackPos = null;
        this.trackPos = new int[tracks.length];

        // The last two bytes of each track hold the offset of its first key
        for (int i = 0; i < tracks.length; i++) {
            byte[] track = tracks[i];
            // Each track's last two bytes hold the offset of its first key; this offset becomes
            // the track's read position.
            this.trackPos[i] = GLLib.readShort(track, track.length - 2);
        }

        // scriptId is set last, so until this point the player still reports its previous script.
        this.scriptId = index;
    }

    /**
     * Works like start with no owner, so type 2 and 3 tracks act on the objects they name. Outside
     * event state, a player in state 6 is returned to action 0.
     */
    public final void startWithoutOwner(int index) {
        this.start(index, null);
        if (Actor.player != null && !ScreenController.isEventState()
                && Actor.player.state == 6) {
            Actor.player.changeAction(0);
        }
    }

    /**
     * Called each frame with the frame time. For modes 10 and 2 it first runs the opcode 102
     * pre-pass on every call. It then turns time into steps; on a step it copies currentStep,
     * increments step and walks each live track's current key, applying its commands to that
     * track's target. A key is consumed once its step is reached or passed, and the commands
     * before it move toward it. When every track is consumed the script stops or loops.
     */
    public final void update(int delta) {
        // While done is set, or while a dialog is open and ScreenController.activeDialog is
        // non-null, the call does nothing, timing included, unless a skip is in progress.
        if (done && !skipRequested || dialogOpen && !skipRequested && ScreenController.activeDialog != null) {
            return;
        }

        this.pendingScript = -1;
        Actor commandTarget = null;
        // Scripts 1 and 2848 are skipped while menu flag 2 is set in section 0
        if (Actor.hasFlag(ScreenController.menuFlags, 2) && ScreenController.currentLevel == 0
                && (ScreenController.animationIds[this.scriptId] == 1
                || ScreenController.animationIds[this.scriptId] == 2848)) {
            this.skipRequested = true;
        }

        // A skip is possible only after the script sets aborted. Input 1 plays sound 36 as it
        // triggers the skip.
        if (this.aborted && (ScreenController.debugFlags[2]
                || ScreenController.isPrimaryFlagSet(1) || ScreenController.isSuspended())) {
            if (ScreenController.isPrimaryFlagSet(1)) {
                ScreenController.playSound(36);
            }

            this.skipRequested = true;
            if (ScreenController.currentLevel == 0) {
                Actor.pointActive = false;
            }

            ScreenController.clearInputState();
        }

        // Outside event state, when the focus actor's rotateRight group value is zero or less, the
        // game switches to mode 15 and the script stops. Two-argument command 4 treats that same
        // value as current health.
        if (!ScreenController.isEventState()
                && ScreenController.focusActor != null
                && ScreenController.rotateRight(ScreenController.focusActor.groupId) <= 0) {
            ScreenController.setMode(15);
            this.stop();
        }

        // While a skill mode is active, opcode 102 is evaluated on every step of every track
        if (this.mode != -1 && (this.mode == 10 || this.mode == 2)) {
            byte[][] tracks = ScreenController.animationData[this.scriptId];
            int currentStep = this.step;
            for (int t = 0; t < tracks.length; t++) {
                byte[] track = tracks[t];
                // The header before the key count is 2 bytes, or 4 for track types 2 and 3, which
                // keep an object id in bytes 2 and 3.
                int pos = 2;
                switch (track[0]) {
                    case 2:
                        pos = 4;
                        break;
                    case 3:
                        pos = 4;
                        break;
                    default:
                        break;
                }
                short keyCount = GLLib.readShort(track, pos);
                pos += 2;
                // Every key is scanned, not just the current one, so each opcode 102 in the script
                // sees its own keyStep as trackEnd. Every other command is skipped by its argument
                // size.
                for (int k = 0; k < keyCount; k++) {
                    short keyStep = (short) ((track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8));
                    pos += 2;
                    byte commandCount = track[pos];
                    pos++;
                    for (int n = 0; n < commandCount; n++) {
                        int opcode = track[pos] & 0xff;
                        pos++;
                        if (opcode >= 100) {
                            if (opcode == 102 && (this.mode == 10 || this.mode == 2)) {
                                pos += this.executeOpcode(opcode, track, pos, currentStep, keyStep);
                            } else {
                                pos += ScreenController.getMappedValue(opcode);
                            }
                        } else {
                            // Opcodes below 100 that are not listed consume no argument bytes.
                            switch (opcode) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    pos += 4;
                                    break;
                                case 22:
                                case 42:
                                    pos += 3;
                                    break;
                                case 23:
                                case 24:
                                case 43:
                                case 44:
                                    pos += 4;
                                    break;
                                case 32:
                                    pos += 2;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    // These sizes must match what the main loop reads: 34-36 carry
                                    // a 2-byte object id plus one to three 2-byte arguments, and
                                    // 37-39 carry the arguments alone. Example: 35 gives ((1 % 3 +
                                    // 1) << 1) + 2 = 6 bytes, and 39 gives (5 % 3 + 1) << 1 = 6.
                                    pos += ((opcode - 34) % 3 + 1 << 1) + 2;
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    pos += (opcode - 34) % 3 + 1 << 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Nothing more runs before start (scriptId -1), between start and resetState (step -1), or
        // after stop (step -2).
        if (this.scriptId < 0 || this.step < 0) {
            return;
        }

        boolean allDone = true;
        byte[][] tracks = ScreenController.animationData[this.scriptId];
        // currentStep is taken before the increment below, so the first step after resetState runs
        // the keys of step 0.
        int currentStep = this.step;
        // A cooldown other than 100 scales time: cooldown 50 turns a delta of 40 into 20, halving
        // script speed. A cooldown of zero or less leaves delta unscaled.
        if (Actor.getCooldown() != 100 && Actor.getCooldown() > 0) {
            delta = Actor.getCooldown() * delta / 100;
        }

        // Example with frameDelay 100 and delta 40: the first three calls raise elapsed to 40, 80
        // and 120; the fourth keeps 20 + 40 = 60 and advances one step. Each call advances at most
        // one step however large elapsed gets, and a skip advances on every call.
        if (!this.skipRequested && this.elapsed < Actor.frameDelay) {
            this.elapsed += delta;
            return;
        }

        this.elapsed -= Actor.frameDelay;
        this.elapsed += delta;
        this.step++;

        for (int t = 0; t < tracks.length; t++) {
            Actor target = null;
            byte[] track = tracks[t];
            // A track whose position reached the two-byte trailer is done and skipped; it counts
            // as done for allDone, which starts out true.
            if (this.trackPos[t] >= track.length - 2) {
                continue;
            }
            byte type = track[0];
            switch (type) {
                case 1:
                    // Camera track
                    ScreenController.setHudMode(1);
                    this.sceneChanged = true;
                    break;
                case 2:
                    // Type 2 names an object by id. When the player has an owner and that object
                    // is an enemy, the owner acts instead. On step 0, bits 0 and 1 of the target's
                    // flags are cleared.
                    target = Actor.getObject(GLLib.readShort(track, 2));
                    if (this.owner != null && target != null && target.kind == Actor.KIND_ENEMY) {
                        target = this.owner;
                    }
                    if (currentStep == 0 && target != null) {
                        target.flags &= ~3;
                    }
                    break;
                case 3: {
                    // Type 3 builds a per-script object id from the track id, script index and
                    // track number. Example: id 5, script 3 and track 2 give (5 << 16) + (3 << 8)
                    // + 2 = 328450. An owner replaces the lookup entirely.
                    int objectId = (GLLib.readShort(track, 2) << 16) + (this.scriptId << 8) + t;
                    if (this.owner != null) {
                        target = this.owner;
                        break;
                    }
                    target = Actor.getObject(objectId);
                    break;
                }
                default:
                    break;
            }

            // Only the key at trackPos is read. moveStep stays -1 unless a move command applies on
            // this step.
            int pos = this.trackPos[t];
            int moveX = 0;
            int moveY = 0;
            short moveStep = -1;
            // Key steps are little-endian 16-bit values cast to short, so a step above 32767 reads
            // as negative.
            short keyStep = (short) ((track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8));
            pos += 2;
            byte commandCount = track[pos];
            pos++;

            // Commands differ in timing. Moves and blends act while currentStep is at most
            // keyStep; anim and flag commands 22 to 24 and 42 to 44 act once it is at least
            // keyStep. Opcodes 120 to 123 and 127 act on every pass over the key, and commands 32
            // and 34-39 only on the exact key step. Only one key per track is consumed per step,
            // so a second key with the same step is reached one step late, when equal-step
            // commands no longer fire.
            for (int n = 0; n < commandCount; n++) {
                int opcode = track[pos] & 0xff;
                pos++;
                if (opcode == 119) {
                    // Blend stats[11] towards the value by the key step
                    short value = GLLib.readShort(track, pos);
                    pos += 2;
                    // Each step closes 1/remaining of the gap and reaches value exactly on the key
                    // step; a negative stats[11] starts from 100. Example: from 100 toward 0 with
                    // key step 3, starting at step 0, the value goes 75, 50, 25, 0.
                    if (currentStep <= keyStep) {
                        int remaining = keyStep - currentStep + 1;
                        if (target != null) {
                            if (target.stats[11] < 0) {
                                target.stats[11] = 100;
                            }
                            target.stats[11] = (short) ((value - target.stats[11]) / remaining + target.stats[11]);
                        }
                    }
                } else if (opcode == 103) {
                    // 103 replaces target for the rest of this key, including the move applied
                    // after the loop. The new target is the actor found by id, or null when the id
                    // is zero or less or not found.
                    target = null;
                    short actorId = GLLib.readShort(track, pos);
                    if (actorId > 0) {
                        target = Actor.findFirstOf(0, actorId);
                    }
                    short value = GLLib.readShort(track, pos + 2);
                    pos += 4;
                    if (currentStep <= keyStep) {
                        int remaining = keyStep - currentStep + 1;
                        if (target != null) {
                            if (target.stats[11] < 0) {
                                target.stats[11] = 100;
                            }
                            target.stats[11] = (short) ((value - target.stats[11]) / remaining + target.stats[11]);
                        }
                    }
                } else if (opcode == 120 || opcode == 121) {
                    // The short is a bit number: 4 sets or clears mask 16 on the track target.
                    int bit = 1 << GLLib.readShort(track, pos);
                    pos += 2;
                    if (target != null) {
                        if (opcode == 120) {
                            target.setFlags(bit);
                        } else {
                            target.clearFlags(bit);
                        }
                    }
                } else if (opcode == 122) {
                    int bit = 1 << GLLib.readShort(track, pos);
                    pos += 2;
                    if (target != null) {
                        // stats[16] receives the single-bit mask, cast to short, so bit 15 reads
                        // as negative.
                        target.stats[16] = (short) bit;
                    }
                } else if (opcode == 127) {
                    pos += 2;
                    // The owner is preferred over the track target. Bits 0x20 and 0x100 of
                    // stats[22] are cleared only on a solid actor, and the 2 argument bytes are
                    // skipped unread.
                    if (this.owner != null && this.owner.isSolid()) {
                        this.owner.stats[22] &= ~0x20;
                        this.owner.stats[22] &= ~0x100;
                    } else if (target != null && target.isSolid()) {
                        target.stats[22] &= ~0x20;
                        target.stats[22] &= ~0x100;
                    }
                } else if (opcode == 123) {
                    int bit = 1 << GLLib.readShort(track, pos);
                    pos += 2;
                    // maxTargets becomes the power of two 1 << n, which opcode 125 uses as its
                    // spawn limit.
                    ScreenController.maxTargets = bit;
                } else if (opcode >= 100) {
                    // With mode 10 or 2, the pre-pass has already run this 102, so here its
                    // arguments are only skipped.
                    if (opcode == 102 && (this.mode == 10 || this.mode == 2)) {
                        pos += ScreenController.getMappedValue(opcode);
                    } else {
                        pos += this.executeOpcode(opcode, track, pos, currentStep, keyStep);
                        // step has already been incremented, so this.step equals keyStep on the
                        // pass one step before the key. After a hold decrement it also equals
                        // keyStep on the key step itself. Either way update returns here: later
                        // tracks are skipped and this track's trackPos and move are left alone.
                        // Opcode 111 is exempt once it has cleared the player's parent.
                        if ((opcode == 102 || opcode == 111 && Actor.player.parent != null || opcode == 124)
                                && this.step == keyStep) {
                            return;
                        }
                    }
                } else {
                    switch (opcode) {
                        case 11:
                        case 12:
                        case 21:
                        case 31:
                        case 41: {
                            // Move target (or camera) towards the given position by the key step
                            int x = (short) ((track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8));
                            pos += 2;
                            int y = (short) ((track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8));
                            pos += 2;
                            if (currentStep <= keyStep) {
                                // Opcode 12 shifts the point by 400 and 240. Both 11 and 12 then
                                // clamp x to 0 through layer width - 800 (no upper limit in event
                                // state) and y to 0 through layer height - 480. Example: 12 with x
                                // 300 gives -100, clamped to 0.
                                if (opcode == 12) {
                                    x -= 400;
                                    y -= 240;
                                }
                                if (opcode == 11 || opcode == 12) {
                                    x = Actor.clamp(x, 0,
                                            ScreenController.isEventState() ? 99999999 : DeviceConfig.getLayerWidth(0) - 800);
                                    y = Actor.clamp(y, 0, DeviceConfig.getLayerHeight(0) - 480);
                                }
                                // Coordinates are plain units here; they are shifted by 8 when
                                // applied after the command loop.
                                moveX = x;
                                moveY = y;
                                moveStep = keyStep;
                            }
                            break;
                        }
                        case 22:
                        case 42:
                            if (keyStep <= currentStep) {
                                short anim = GLLib.readShort(track, pos);
                                byte direction = GLLib.getByte(track, pos + 2);
                                if (target != null && target.sprite != null) {
                                    // Direction byte 0 gives 1, any other value -1.
                                    target.setAnim(anim, direction == 0 ? 1 : -1);
                                    if (ScreenController.isEventState()
                                            && target.sprite == ScreenController.sprites[29] && anim == 18) {
                                        ScreenController.playSound(41);
                                    }
                                }
                            }
                            pos += 3;
                            break;
                        case 23:
                        case 43:
                            if (keyStep <= currentStep) {
                                int mask = GLLib.getInt(track, pos);
                                if (target != null) {
                                    // Runs when the key is consumed, even late, because it tests
                                    // keyStep <= currentStep.
                                    target.flags |= mask;
                                    if (target.sprite != null) {
                                        target.flags = mask & 3 | target.flags;
                                    }
                                }
                            }
                            pos += 4;
                            break;
                        case 24:
                        case 44:
                            if (keyStep <= currentStep) {
                                int mask = GLLib.getInt(track, pos);
                                if (target != null) {
                                    target.flags &= ~mask;
                                    if (target.sprite != null) {
                                        target.flags = ~(mask & 3) & target.flags;
                                    }
                                }
                            }
                            pos += 4;
                            break;
                        case 32:
                            // Fires only on the exact key step. Value 0 marks the script looping,
                            // and 1 makes it skippable and blocks input. 12 switches to mode 15,
                            // as the health check in update does. 8 resets the player to idle, and
                            // the other listed values show or hide screen elements or stop the
                            // music.
                            if (keyStep == currentStep) {
                                switch (GLLib.readShort(track, pos)) {
                                    case 0:
                                        this.looping = true;
                                        break;
                                    case 1:
                                        this.aborted = true;
                                        ScreenController.inputBlocked = true;
                                        break;
                                    case 2:
                                        ScreenController.showLetterbox();
                                        break;
                                    case 3:
                                        ScreenController.hideLetterbox();
                                        break;
                                    case 8:
                                        Actor.player.resetAll();
                                        Actor.player.returnToIdle();
                                        break;
                                    case 11:
                                        ScreenController.restartPending = true;
                                        break;
                                    case 12:
                                        ScreenController.setMode(15);
                                        break;
                                    case 13:
                                        ScreenController.showObjective();
                                        break;
                                    case 14:
                                        ScreenController.hideObjective();
                                        break;
                                    case 15:
                                        ScreenController.updateObjective();
                                        break;
                                    case 16:
                                        ScreenController.stopChannel(0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            pos += 2;
                            break;
                        case 34:
                        case 35:
                        case 36: {
                            // 34-36 resolve an object, the owner when there is one, into
                            // commandTarget, then fall through to read their one to three
                            // arguments.
                            int objectId = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
                            pos += 2;
                            if (this.owner != null) {
                                commandTarget = this.owner;
                            } else {
                                commandTarget = Actor.getObject(objectId);
                            }
                        }
                        // fall through
                        case 37:
                        case 38:
                        case 39: {
                            // Generic command with one to three arguments
                            int argCount = (opcode - 34) % 3 + 1;
                            int command;
                            if (argCount > 0) {
                                // Arguments are read as unsigned little-endian 16-bit values from
                                // 0 to 65535; only three-argument command 15 casts them back to
                                // short.
                                command = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
                                pos += 2;
                            } else {
                                command = -1;
                            }
                            int arg1;
                            if (argCount >= 2) {
                                arg1 = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
                                pos += 2;
                            } else {
                                arg1 = -1;
                            }
                            int arg2;
                            if (argCount >= 3) {
                                arg2 = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
                                pos += 2;
                            } else {
                                arg2 = -1;
                            }

                            // When 34-36 resolved an object, the command's bytes are consumed
                            // without running, and commandTarget is cleared for the next command.
                            // The command itself runs only when no object was resolved, and only
                            // on the exact key step.
                            if (commandTarget != null) {
                                commandTarget = null;
                            } else if (keyStep == currentStep) {
                                if (argCount == 1) {
                                    switch (command) {
                                        case 0:
                                            GameSettings.takeSnapshot();
                                            break;
                                        case 1:
                                            ScreenController.showTutorial(0);
                                            break;
                                        case 3:
                                            Actor.player.resetAll();
                                            Actor.player.returnToIdle();
                                            break;
                                        case 5:
                                            // Command 5 begins a cinematic and falls into 21,
                                            // which enables the camera; both then fall into 6,
                                            // which sets render flag 0, the effect parameters and
                                            // the camera lock. Command 7 undoes the flag, the lock
                                            // and the camera.
                                            ScreenController.beginCinematic();
                                            // fall through
                                        case 21:
                                            ScreenController.cameraEnabled = true;
                                            // fall through
                                        case 6:
                                            GLLib.setRenderFlag(0);
                                            GLLib.setEffectParams(0, 100, 1);
                                            ScreenController.cameraLocked = true;
                                            break;
                                        case 7:
                                            GLLib.clearRenderFlag(0);
                                            ScreenController.cameraLocked = false;
                                            ScreenController.cameraEnabled = false;
                                            break;
                                        case 8:
                                            break;
                                        case 9:
                                            break;
                                        case 10:
                                            // Command 10 acts only when an ally exists. Commands
                                            // 11 and 12 set the ally's attack range to 5120 or
                                            // 12800, which are 20 << 8 and 50 << 8.
                                            if (Actor.ally != null) {
                                                CharacterAi.sharedBusy = true;
                                                Actor.ally.target = null;
                                                Actor.ally.wandering = true;
                                            }
                                            break;
                                        case 11:
                                            Actor.ally.attackRange = 5120;
                                            break;
                                        case 12:
                                            Actor.ally.attackRange = 12800;
                                            break;
                                        case 13:
                                            Actor.pointActive = false;
                                            break;
                                        case 14:
                                            ScreenController.scriptFlag = true;
                                            break;
                                        case 15:
                                            PlayerEntity.inputDisabled = true;
                                            break;
                                        case 16:
                                            PlayerEntity.inputDisabled = false;
                                            break;
                                        case 17:
                                            Actor.eventTriggered = true;
                                            break;
                                        case 18:
                                            Actor.eventCompleted = true;
                                            break;
                                        case 19:
                                            Actor.alternateView = !Actor.alternateView;
                                            break;
                                        case 20:
                                            PlayerEntity.hitFlash = 4;
                                            // After setting hitFlash to 4, spawns a remote unit of
                                            // kind 56 at x from randomRange(50, 750) and y from
                                            // randomRange(35, 445), with variant 5 plus
                                            // randomRange(0, 3).
                                            Actor.spawnRemoteUnit(
                                                    GLLib.randomRange(50, 750),
                                                    GLLib.randomRange(35, 445),
                                                    56, GLLib.randomRange(0, 3) + 5, 0
                                            );
                                            break;
                                        case 22:
                                            Actor.companionVisible = !Actor.companionVisible;
                                            if (Actor.companionVisible) {
                                                Actor.companion.setAnim(0, -1);
                                            }
                                            break;
                                        case 23: {
                                            PlayerEntity player = Actor.player;
                                            // Acts only while the player is in state 60: the
                                            // parent gets anim 183 and is detached, and the player
                                            // moves back 23040 (90 << 8) before returning to idle.
                                            if (player.state == 60) {
                                                player.parent.setAnim(183, -1);
                                                player.parent = null;
                                                player.posX -= 23040;
                                                player.returnToIdle();
                                            }
                                            break;
                                        }
                                        case 24:
                                            if (ScreenController.focusActor.assignee != null) {
                                                ScreenController.focusActor.releaseChild();
                                            }
                                            break;
                                        case 25:
                                            if (Actor.platform != null && Actor.platform.kind == Actor.KIND_PLATFORM) {
                                                Actor.platform.activate();
                                            }
                                            break;
                                        case 26:
                                            if (Actor.platform != null && Actor.platform.kind == Actor.KIND_PLATFORM) {
                                                Actor mover = Actor.platform;
                                                // In counters[4] of the platform, the low byte is
                                                // the current slot and bits 8 and 9 enable slots 0
                                                // and 1, whose marker ids are in stats 16 and 17.
                                                // The platform jumps to the first enabled marker
                                                // that exists and is not current. Example: 0x0300
                                                // with slot 1 found becomes 0x0301, and the platform
                                                // takes that marker's position.
                                                if (mover.counters[0] == 1) {
                                                    // Move to the other enabled marker, if any
                                                    int current = mover.counters[4] & 0xff;
                                                    boolean moved = false;
                                                    for (int slot = 0; slot < 2; slot++) {
                                                        if ((mover.counters[4] & 1 << slot + 8) != 0) {
                                                            Waypoint marker = Waypoint.findById(mover.stats[slot + 16]);
                                                            if (marker != null && current != slot) {
                                                                mover.counters[4] = slot | mover.counters[4] & 0xff00;
                                                                mover.posX = marker.posX;
                                                                mover.posY = marker.posY;
                                                                moved = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // With no other marker to jump to, any remaining
                                                    // enable bit still counts as moved. With none at
                                                    // all, the platform enters phase 15 with counters 5
                                                    // and 0 set to 1 and 2 and the low ten bits of
                                                    // counters[4] set, skipping the phase 0 below.
                                                    if (!moved) {
                                                        moved = (mover.counters[4] & 0xff00) != 0;
                                                    }
                                                    if (!moved) {
                                                        mover.counters[5] = 1;
                                                        mover.counters[0] = 2;
                                                        mover.counters[4] |= 0x3ff;
                                                        mover.setFlags(2048);
                                                        mover.setPhase(15);
                                                        break;
                                                    }
                                                }
                                                mover.setPhase(0);
                                            }
                                            break;
                                        case 27:
                                            Actor.eventLocked = true;
                                            break;
                                        case 28:
                                            ScreenController.showResults();
                                            break;
                                        case 29:
                                            if (ScreenController.isFourthScene()) {
                                                ScreenController.focusActor.counters[4] = 1;
                                                ScreenController.focusActor.changeAction(10);
                                                // Only in the fourth scene: counters 0 and 1 store
                                                // the negated camera position in fixed point, offset
                                                // by 102400 and 61440; y uses cameraY - 60.
                                                ScreenController.focusActor.counters[0] = -GLLib.toFixed(ScreenController.cameraX) + 102400;
                                                ScreenController.focusActor.counters[1] = -GLLib.toFixed(ScreenController.cameraY - 60) + 61440;
                                            }
                                            break;
                                        case 30:
                                            if (ScreenController.isFourthScene()) {
                                                ScreenController.focusActor.counters[4] = 0;
                                                ScreenController.focusActor.setAnim(0, -1);
                                                ScreenController.focusActor.changeAction(1);
                                            }
                                            break;
                                        case 31:
                                            if (ScreenController.focusActor != null) {
                                                // toFixed(400) places the focus actor at x 400 in
                                                // position units.
                                                ScreenController.focusActor.posX = GLLib.toFixed(400);
                                            }
                                            break;
                                        case 32:
                                            ScreenController.loadingVisible = !ScreenController.loadingVisible;
                                            break;
                                        case 33:
                                            Actor.selectedIndex = -1;
                                            break;
                                        case 34:
                                            Actor.resetRoute();
                                            break;
                                        case 35:
                                            ScreenController.hintVisible = false;
                                            break;
                                        case 36:
                                            ScreenController.markerVisible = false;
                                            break;
                                        case 37:
                                            ScreenController.hintVisible = true;
                                            break;
                                        case 38:
                                            ScreenController.markerVisible = true;
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (argCount == 2) {
                                    switch (command) {
                                        case 0:
                                            Actor.disableGroup(arg1);
                                            break;
                                        case 1: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null) {
                                                object.stop();
                                                // Stopping an object with anim 125 hides the boss
                                                // bar when the player's counters[27] is positive,
                                                // and an object with stats 4 and 6 equal to 43 and
                                                // 53 hides the gauge. Command 2 shows both again.
                                                if (object.animId == 125 && Actor.player.counters[27] > 0) {
                                                    ScreenController.bossBarVisible = false;
                                                }
                                                if (object.stats[4] == 43 && object.stats[6] == 53) {
                                                    ScreenController.gaugeVisible = false;
                                                }
                                            }
                                            break;
                                        }
                                        case 2: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null) {
                                                object.setActive();
                                                if (object.animId == 125 && Actor.player.counters[27] > 0) {
                                                    ScreenController.bossBarVisible = true;
                                                }
                                                if (object.stats[4] == 43 && object.stats[6] == 53) {
                                                    ScreenController.showGauge();
                                                }
                                                break;
                                            }
                                            // When no object has that id, command 2 treats arg1 as
                                            // a script id and queues it if findScriptIndex finds
                                            // it.
                                            if (findScriptIndex(arg1) >= 0) {
                                                ScreenController.queuedScript = arg1;
                                            }
                                            break;
                                        }
                                        case 3: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null) {
                                                object.respawn();
                                            }
                                            break;
                                        }
                                        case 4:
                                            // Lowers the focus actor's health by arg1 from the
                                            // rotateRight value, but never below 1, so this
                                            // command cannot kill. Example: 30 with arg1 50 sets
                                            // 1. In bonus mode a remote unit is spawned instead of
                                            // the hurt feedback.
                                            ScreenController.focusActor.setHealth(GLLib.max(
                                                    ScreenController.rotateRight(ScreenController.focusActor.groupId) - arg1, 1));
                                            ScreenController.playSound(20);
                                            if (ScreenController.isBonusMode()) {
                                                Actor.spawnRemoteUnit(GLLib.randomRange(50, 750), GLLib.randomRange(35, 445), 56,
                                                        GLLib.randomRange(0, 3) + 5, 0);
                                                break;
                                            }
                                            ScreenController.playHurtFeedback();
                                            break;
                                        case 5: {
                                            Actor object = Actor.getObject(arg1);
                                            // The object's kind decides which player link it
                                            // fills: a crate becomes vehicle, kind 95 becomes
                                            // lift, and anything else fills both interactTarget
                                            // and carrier.
                                            if (object.kind == Actor.KIND_CRATE) {
                                                Actor.player.vehicle = object;
                                            } else if (object.kind == 95) {
                                                Actor.player.lift = object;
                                            } else {
                                                Actor.player.interactTarget = object;
                                                // A mounted gun (kind 104) for state 46.
                                                Actor.player.carrier = object;
                                            }
                                            break;
                                        }
                                        case 6:
                                            Actor.cutsceneActor.setAnim(arg1, -1);
                                            break;
                                        case 7:
                                            Actor.player.counters[27] = arg1 << 8;
                                            Actor.player.grabSource = null;
                                            break;
                                        case 8:
                                            // arg1 69 also zeroes the pause timer before the
                                            // player switches to that action.
                                            if (arg1 == 69) {
                                                Actor.pauseTimer = 0;
                                            }
                                            Actor.player.changeAction(arg1);
                                            break;
                                        case 9: {
                                            Actor carried = Actor.getObject(arg1);
                                            if (carried != null) {
                                                // The grabbed object gets flags 192 (bits 6 and 7)
                                                // and is linked as both grabbed and hook. A carrier
                                                // puts the player in action 17. A prop with
                                                // stats[13] 30 gives action 68 with anim 282 and an
                                                // anchor of 61440, 81920 plus the camera position,
                                                // kept in counters 6 to 9.
                                                carried.setFlags(192);
                                                Actor.player.grabbed = carried;
                                                // States 17 and 68 hang the player from what it grabs.
                                                Actor.player.hook = carried;
                                                if (carried.kind == Actor.KIND_CARRIER) {
                                                    ScreenController.setHudMode(4);
                                                    Actor.player.changeAction(17);
                                                } else if (carried.kind == Actor.KIND_PROP && carried.stats[13] == 30) {
                                                    ScreenController.setHudMode(4);
                                                    Actor.player.setAnim(282, -1);
                                                    ScreenController.focusActor.resetVelocity();
                                                    Actor.player.changeAction(68);
                                                    Actor.player.grabbed.counters[8] = 61440;
                                                    Actor.player.grabbed.counters[9] = 81920;
                                                    Actor.player.grabbed.counters[6] = Actor.player.grabbed.counters[8] + ScreenController.cameraX;
                                                    Actor.player.grabbed.counters[7] = Actor.player.grabbed.counters[9] + ScreenController.cameraY;
                                                }
                                                ScreenController.clearInputState();
                                            }
                                            break;
                                        }
                                        case 10: {
                                            // Only a carrier has its 192 flags cleared on release;
                                            // the links, HUD mode and player action are reset for
                                            // any grab.
                                            Actor grabbed = Actor.player.grabbed;
                                            if (grabbed != null && grabbed.kind == Actor.KIND_CARRIER) {
                                                grabbed.clearFlags(192);
                                            }
                                            Actor.player.grabbed = null;
                                            Actor.player.hook = null;
                                            ScreenController.setHudMode(0);
                                            Actor.player.changeAction(0);
                                            break;
                                        }
                                        case 11: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null) {
                                                PlayerEntity.attach(object);
                                            }
                                            break;
                                        }
                                        case 12:
                                            // Sets the level to go to and requests a restart,
                                            // where command 32 value 11 requests a restart alone.
                                            ScreenController.nextLevel = arg1;
                                            ScreenController.restartPending = true;
                                            break;
                                        case 13:
                                            Actor.stageIndex = arg1;
                                            break;
                                        case 14:
                                            if (arg1 > 0) {
                                                // Adds arg1 * 3 to the time; zero is ignored.
                                                Actor.addTime(arg1 * 3);
                                            }
                                            break;
                                        case 15: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null && object.kind == 104) {
                                                object.stats[11] = 0;
                                                object.changeAction(1);
                                            }
                                            break;
                                        }
                                        case 16:
                                            Actor.startFade(40);
                                            Actor.fadeTarget = arg1;
                                            break;
                                        case 17:
                                            // Commands 17 and 18 reset the choice timer and the
                                            // choices, pick the first, second or third choice for
                                            // arg1 1 to 3, and mark its counters[1] or
                                            // counters[2]. Any other arg1 keeps the previous
                                            // currentChoice.
                                            Actor.choiceTimer = 0;
                                            Actor.clearChoices();
                                            if (arg1 == 1) {
                                                Actor.currentChoice = Actor.firstChoice;
                                            } else if (arg1 == 2) {
                                                Actor.currentChoice = Actor.secondChoice;
                                            } else if (arg1 == 3) {
                                                Actor.currentChoice = Actor.thirdChoice;
                                            }
                                            Actor.currentChoice.counters[1] = 1;
                                            break;
                                        case 18:
                                            Actor.choiceTimer = 0;
                                            Actor.clearChoices();
                                            if (arg1 == 1) {
                                                Actor.currentChoice = Actor.firstChoice;
                                            } else if (arg1 == 2) {
                                                Actor.currentChoice = Actor.secondChoice;
                                            } else if (arg1 == 3) {
                                                Actor.currentChoice = Actor.thirdChoice;
                                            }
                                            Actor.currentChoice.counters[2] = 1;
                                            break;
                                        case 19:
                                            // Time arguments are multiplied by 1000. 19 sets the
                                            // time and enables the timer, 20 adds, and 21
                                            // subtracts. 34 sets it only when GameRules allows it
                                            // and the time is still 0, and 31 sets remainingTime.
                                            ScreenController.elapsedTime = arg1 * 1000;
                                            ScreenController.timerEnabled = true;
                                            break;
                                        case 20:
                                            ScreenController.elapsedTime += arg1 * 1000;
                                            break;
                                        case 21:
                                            ScreenController.elapsedTime -= arg1 * 1000;
                                            break;
                                        case 22:
                                            if (ScreenController.isFourthScene()) {
                                                // The speed is arg1 << 8, negated in the fourth
                                                // scene, and it also becomes the default scroll
                                                // speed. Example: arg1 2 gives 512, or -512.
                                                ScreenController.cameraVelocity = -(arg1 << 8);
                                            } else {
                                                ScreenController.cameraVelocity = arg1 << 8;
                                            }
                                            ScreenController.defaultScrollSpeed = ScreenController.cameraVelocity;
                                            break;
                                        case 23:
                                            Actor.player.counters[44] = arg1;
                                            break;
                                        case 24:
                                            ScreenController.spawnLimit = arg1;
                                            break;
                                        case 25: {
                                            int[] counters = Actor.player.counters;
                                            // arg1 << 4 is written to counters 45 and 46 alike; 10
                                            // gives 160.
                                            counters[45] = arg1 << 4;
                                            counters[46] = counters[45];
                                            break;
                                        }
                                        case 26: {
                                            Actor vehicle = Actor.getObject(arg1);
                                            if (vehicle != null) {
                                                // The vehicle enters state 7 and the player state 60
                                                // with flag bit 0 cleared, placed one unit above the
                                                // vehicle on its layer. counters[48] keeps the x
                                                // where the player mounted. State 60 is what
                                                // one-argument command 23 checks to dismount.
                                                vehicle.state = 7;
                                                Actor rider = Actor.player;
                                                rider.state = 60;
                                                rider.clearFlags(1);
                                                rider.posX = vehicle.posX;
                                                rider.posY = vehicle.posY - 1;
                                                rider.counters[48] = rider.posX;
                                                vehicle.layer = rider.layer;
                                                rider.parent = vehicle;
                                            }
                                            break;
                                        }
                                        case 27: {
                                            int squadSize = 0;
                                            // arg1 1 collects waypoints of kind 10, 2 collects
                                            // kind 11, and any other value collects kind 12,
                                            // filling Actor.squad from index 0. The scan stops at
                                            // Waypoint.count or at the first null slot.
                                            for (int i = 0; i < Waypoint.count
                                                    && Waypoint.waypoints[i] != null; i++) {
                                                if (arg1 == 1 ? Waypoint.waypoints[i].kind == 10
                                                        : arg1 == 2 ? Waypoint.waypoints[i].kind == 11
                                                        : Waypoint.waypoints[i].kind == 12) {
                                                    Actor.squad[squadSize] = Waypoint.waypoints[i];
                                                    squadSize++;
                                                }
                                            }
                                            break;
                                        }
                                        case 28:
                                            PlayerEntity.bonusIndex = arg1;
                                            break;
                                        case 29:
                                            // Commands 29 and 30 call adjustScore with -100 or 100
                                            // before arg1.
                                            ScreenController.adjustScore(-100, arg1);
                                            break;
                                        case 30:
                                            ScreenController.adjustScore(100, arg1);
                                            break;
                                        case 31:
                                            ScreenController.remainingTime = arg1 * 1000;
                                            break;
                                        case 32: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null && object.kind == Actor.KIND_CRATE) {
                                                object.stats[13] = 4;
                                            }
                                            break;
                                        }
                                        case 33:
                                            ScreenController.currentRoom = (short) arg1;
                                            break;
                                        case 34:
                                            if (GameRules.timerAllowed && ScreenController.elapsedTime == 0) {
                                                ScreenController.elapsedTime = arg1 * 1000;
                                                ScreenController.timerEnabled = true;
                                            }
                                            break;
                                        case 35: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null && object.attachment != null) {
                                                object.attachment.stop();
                                            }
                                            break;
                                        }
                                        case 36:
                                            ScreenController.playSound(arg1);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (argCount == 3) {
                                    switch (command) {
                                        case 0: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null) {
                                                // The layer is written both to the field and to
                                                // stats[9].
                                                object.layer = arg2;
                                                object.stats[9] = (short) arg2;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null) {
                                                // Starts a new player on the object, with no owner,
                                                // for script id arg2, and sets step 0 so it runs at
                                                // once. An unknown id does nothing and leaves the
                                                // object's current player in place.
                                                int index = findScriptIndex(arg2);
                                                if (index >= 0) {
                                                    object.effect = new ScriptPlayer();
                                                    object.effect.startWithoutOwner(index);
                                                    object.effect.resetState();
                                                }
                                            }
                                            break;
                                        }
                                        case 2:
                                            // The scroll commands take plain units and shift them
                                            // into fixed point.
                                            Actor.setScrollTarget(arg1 << 8, arg2 << 8);
                                            break;
                                        case 3:
                                            Actor.setScrollOrigin(arg1 << 8, arg2 << 8);
                                            break;
                                        case 4:
                                            Actor.setScrollBounds(arg1 << 8, arg2 << 8);
                                            break;
                                        case 5:
                                            Actor.pointActive = true;
                                            Actor.pointX = arg1;
                                            Actor.pointY = arg2;
                                            break;
                                        case 6: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null) {
                                                Waypoint marker = Waypoint.findById(arg2);
                                                // A carrier follows the waypoint through followPath.
                                                // Other objects just store it in path, and mover
                                                // objects also enter state 1.
                                                if (object.kind == Actor.KIND_CARRIER) {
                                                    object.followPath(marker);
                                                    break;
                                                }
                                                object.path = marker;
                                                if (object.kind == Actor.KIND_MOVER) {
                                                    object.state = 1;
                                                }
                                            }
                                            break;
                                        }
                                        case 7: {
                                            Actor object = Actor.getObject(arg1);
                                            if (object != null) {
                                                object.takeDamage(arg2);
                                            }
                                            break;
                                        }
                                        case 8:
                                            ScreenController.setGameFlag(arg1, arg2);
                                            // Flag 1072 also sets Actor.specialUnlocked.
                                            if (arg1 == 1072) {
                                                Actor.specialUnlocked = true;
                                            }
                                            break;
                                        case 9:
                                            Actor.setRespawnPoint(arg1, arg2);
                                            break;
                                        case 11:
                                            Actor.createUnitEx(38, 24, arg1, arg2, 200, 0);
                                            break;
                                        case 12: {
                                            Actor object = Actor.getObject(arg1);
                                            // A switch, then a gate, then a kind 104 object takes
                                            // arg2 as its state or action; the first test that
                                            // holds wins.
                                            if (object != null && object.isSwitch()) {
                                                object.setSwitchState(arg2);
                                            } else if (object != null && object.isGate()) {
                                                object.setGateState(arg2);
                                            } else if (object != null && object.kind == 104) {
                                                object.changeAction(arg2);
                                            }
                                            break;
                                        }
                                        case 13: {
                                            int index = findScriptIndex(arg1);
                                            if (index >= 0) {
                                                // Changes looping on the first object whose player
                                                // runs the script with id arg1; a nonzero arg2 turns
                                                // it on.
                                                for (int i = 0; i < Actor.objectCount; i++) {
                                                    ScriptPlayer other = Actor.objects[i].effect;
                                                    if (other != null && other.scriptId == index) {
                                                        other.looping = arg2 != 0;
                                                        break;
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        case 14: {
                                            Actor child = Actor.getObject(arg1);
                                            Actor newParent = Actor.getObject(arg2);
                                            if (child != null && newParent != null) {
                                                child.parent = newParent;
                                            }
                                            break;
                                        }
                                        case 15:
                                            ScreenController.adjustScore((short) arg1, (short) arg2);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            // If this track's commands left the player stopped, the pass ends here, before
            // trackPos is touched; stop without looping sets trackPos to null.
            if (this.isFinished()) {
                return;
            }

            // A key is consumed once its step is reached or passed. Before that, trackPos stays
            // put, so the same key is read and its moves and blends are applied again on every
            // step up to it.
            if (keyStep == currentStep) {
                this.trackPos[t] = pos;
            } else if (keyStep < currentStep) {
                this.trackPos[t] = pos;
            }

            // allDone stays true only if every track now sits at its trailer.
            allDone = this.trackPos[t] < track.length - 2 ? false : allDone;
            if (moveStep >= 0) {
                if (type == 1) {
                    int cameraX = ScreenController.cameraX;
                    // Each move closes 1/(moveStep - currentStep + 1) of the gap per step, so it
                    // arrives exactly on the key step. Example: camera at 0, target 100 (25600),
                    // key step 4 from step 0 moves 5120 per step. A camera track moves cameraX and
                    // cameraY; other tracks move the target, give it flag 524288 and, for the
                    // player outside event state, save its ground y.
                    ScreenController.cameraX = ((moveX << 8) - ScreenController.cameraX) / (moveStep - currentStep + 1) + cameraX;
                    ScreenController.cameraY += ((moveY << 8) - ScreenController.cameraY) / (moveStep - currentStep + 1);
                } else if (target != null && !this.done) {
                    int dx = ((moveX << 8) - target.posX) / (moveStep - currentStep + 1);
                    int dy = ((moveY << 8) - target.posY) / (moveStep - currentStep + 1);
                    target.posX += dx;
                    target.posY += dy;
                    target.setFlags(524288);
                    if (target == Actor.player && !ScreenController.isEventState()) {
                        Actor.player.saveGroundY();
                    }
                }
            }
        }

        if (this.pendingScript != -1) {
            this.stop();
            this.startWithoutOwner(this.pendingScript);
            this.resetState();
            this.pendingScript = -1;
            this.update(GLLib.frameTime);
        } else if (allDone) {
            this.stop();
        }
    }

    /**
     * Rebinds the same script and owner and sets step 0, so unlike start the player runs on the
     * next update. start clears looping, so the new pass loops again only if its commands set
     * looping.
     */
    public final void restart() {
        this.elapsed = 0;
        this.aborted = false;
        ScreenController.inputBlocked = false;
        this.start(this.scriptId, this.owner);
        this.step = 0;
    }

    /**
     * Makes a freshly started player run from step 0. It also clears the skip, the input block
     * and, outside bonus mode, the timer. Callers use it right after start or startWithoutOwner.
     */
    public final void resetState() {
        this.skipRequested = false;
        this.step = 0;
        if (!ScreenController.isBonusMode()) {
            ScreenController.timerEnabled = false;
        }

        ScreenController.inputBlocked = false;
        if (ScreenController.isTypeFourState()) {
            Actor.pauseTimer = 0;
        }

        // Only the player held as ScreenController.activeScript ends the focus actor's cutscene.
        if (ScreenController.activeScript != null && ScreenController.activeScript == this
                && ScreenController.focusActor.inCutscene) {
            ScreenController.focusActor.endCutscene();
        }
    }

    /**
     * Ends the current pass: step -2 makes isFinished true. A focus actor in state 9 or 37 returns
     * to idle only when this player is ScreenController.activeScript. If a camera track ran, a
     * held grab is reset with HUD mode 4; otherwise focusNodeB and selectedUnit lose their
     * highlight once the player's area no longer overlaps them, and the HUD goes to mode 7 or 0.
     */
    public final void stop() {
        this.aborted = false;
        this.skipRequested = false;
        this.step = -2;
        if ((ScreenController.focusActor.state == 9 || ScreenController.focusActor.state == 37)
                && ScreenController.activeScript == this) {
            ScreenController.focusActor.returnToIdle();
        }

        Actor grabbed = Actor.player.grabbed;
        if (this.sceneChanged && grabbed != null) {
            grabbed.resetPosition();
            ScreenController.setHudMode(4);
        } else if (this.sceneChanged) {
            if (Actor.focusNodeB != null && !Actor.rectsOverlap(Actor.player.areaBounds, Actor.focusNodeB.bounds)) {
                Actor.focusNodeB.clearFlags(64);
                Actor.focusNodeB = null;
            }

            if (Actor.selectedUnit != null && !Actor.rectsOverlap(Actor.player.areaBounds, Actor.selectedUnit.bounds)) {
                Actor.selectedUnit.clearFlags(64);
                Actor.selectedUnit = null;
            }

            if (ScreenController.focusActor != null && ScreenController.focusActor.isMode(60)) {
                ScreenController.setHudMode(7);
                ScreenController.clearInputState();
            } else {
                ScreenController.setHudMode(0);
            }
        }

        // A looping player restarts at step 0 and stays bound; any other player drops trackPos and
        // owner, so update must not run it again before start.
        if (this.looping) {
            this.restart();
        } else {
            this.trackPos = null;
            this.owner = null;
        }
    }

    /**
     * True only while bound and stepping: false before resetState or restart, and after stop.
     */
    public final boolean isRunning() {
        return this.scriptId >= 0 && this.step >= 0;
    }

    /**
     * True with no script or after stop. A player between start and resetState (step -1) is
     * neither running nor finished.
     */
    public final boolean isFinished() {
        return this.scriptId < 0 || this.step == -2;
    }
}
