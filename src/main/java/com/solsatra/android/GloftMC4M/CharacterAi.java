/*
 * Drives a companion actor through a per-tick state machine in runLogic. State 0 wanders or
 * follows the focus actor, 1 restores the saved animation and returns to the previous state, 2
 * attacks, 3 walks a path, 4 is death, 6 rests and 7 stops all logic. A running ScriptPlayer
 * effect takes the tick before the state switch does. findWaypoint feeds chooseTarget and
 * beginSpecial, which start paths or scripts. actOnTarget and tickCooldown share counters[3] and
 * counters[4] as the countdown to a cooldown and the cooldown itself, while counters[2] and
 * counters[10] hold health and its maximum.
 */
package com.solsatra.android.GloftMC4M;

final class CharacterAi extends Actor {
	/**
	 * Measured only in the follow branch of state 0, by Actor.distance; until then it stays -1,
	 * which passes the <= 30 * 8 test in the attack-player check.
	 */
	private int distToPlayer = -1;

	/**
	 * Set by updateRange to 20 * 256 or 50 * 256; elsewhere the value 20 * 256 selects the
	 * alternate animations (88, 5, 101, frameSetC) over the default ones (0, 2, 56, frameSetA).
	 */
	int attackRange;

	/**
	 * Set by beginSpecial and cleared by resetState or when following the player; state 1 calls
	 * chooseTarget only while it is false.
	 */
	private boolean pathPending;
	boolean wandering;
	boolean chasing;
	boolean targetReached;

	/**
	 * Set to 1000 on entering state 4 and counted down by frameTime while idle there.
	 */
	private int stateTimer;
	private boolean inView;
	/**
	 * Ticks left before the next health change in runLogic, reloaded to 10 after each change.
	 */
	private int tickCounter;

	/**
	 * Static, so shared by every instance; idle instances clear it when an effect stops or a
	 * special step starts, and resetState reads it to decide whether to keep wandering.
	 */
	public static boolean sharedBusy;

	/**
	 * Key '0' commands (ScreenController): interactive lets the player send the companion away,
	 * dismissed marks it sent away, toggled flips its stance.
	 */
	boolean interactive, dismissed, toggled;

	/**
	 * Rows are indexed by stats[13]: column 0 is the maximum health, column 1 the countdown loaded
	 * into counters[3], column 2 the cooldown length loaded into counters[4]. stats[13] must be 0
	 * to 2.
	 */
	private static int[][] stateTimings = { { 400, 100, 30 }, { 400, 100, 30 }, { 400, 100, 30 } };

	/**
	 * Clears path, chase and velocity state. With stopEffect true it stops and drops a running
	 * effect and does nothing more, even when effect is null. With false it zeroes the cooldown,
	 * refills counters[3], keeps the target only when idle while sharedBusy is set, and returns to
	 * state 0.
	 */
	private void resetState(boolean stopEffect)
	{
		path = null;
		pathPending = false;

		chasing = false;
		targetReached = false;

		counters[5] = 0;

		velX = 0;
		velY = 0;

		if (stopEffect && effect != null)
		{
			effect.stop();
			effect = null;

			if (isIdle())
				sharedBusy = false;
		}
		else
		{
			if (!stopEffect)
			{
				counters[4] = 0;
				counters[3] = stateTimings[stats[13]][1];

				if (isIdle() && sharedBusy)
				{
					wandering = true;
				}
				else
				{
					target = null;
					wandering = false;
				}

				setState(0);
			}
		}
	}

	/**
	 * configure must run before resetState(false) and the health setup, since both index
	 * stateTimings by stats[13].
	 */
	public static Actor create(int templateId, short[] attrs)
	{
		CharacterAi actor = new CharacterAi();

		actor.configure(templateId, attrs);
		actor.resetState(false);
		// It starts with full health.
		actor.counters[2] = actor.counters[10] = stateTimings[actor.stats[13]][0];

		Actor.addToPool(actor, 0);

		return actor;
	}

	/**
	 * Animation ids for which updateRange picks the short 20 * 256 range; any other id gives 50 *
	 * 256.
	 */
	private static boolean isSpecialAnim(int anim)
	{
		boolean result = false;

		switch (anim)
		{
			case 3:
			case 5:
			case 15:
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 93:
			case 94:
			case 95:
			case 96:
			case 97:
			case 101:
			case 148:
			case 156:
				result = true;
				break;
		}

		return result;
	}

	/**
	 * Nearest waypoint of the given kind. The scan stops at the first null slot, and ties keep the
	 * lower index. Unless ignoreReach, a candidate must pass handleTouch and lie within 120*256,
	 * since distances are shifted by 8 to match. Returns null when nothing qualifies.
	 */
	private Waypoint findWaypoint(int type, boolean ignoreReach)
	{
		Waypoint selfwp = new Waypoint(posX, posY);

		int minDist = -1;
		int minIndex = -1;

		for (int j = 0; j < Waypoint.waypoints.length && Waypoint.waypoints[j] != null; j++)
		{
			if (Waypoint.waypoints[j].kind == type)
			{
				if (ignoreReach || handleTouch(Waypoint.waypoints[j].posX, Waypoint.waypoints[j].posY))
				{
					int waypointDist = Actor.distance(Waypoint.waypoints[j].posX, Waypoint.waypoints[j].posY, selfwp.posX, selfwp.posY) << 8;

					if (minDist == -1)
					{
						minDist = waypointDist;
						minIndex = j;
					}

					if (minDist > waypointDist)
					{
						minDist = waypointDist;
						minIndex = j;
					}
				}
			}
		}

		if (minIndex == -1 || (!ignoreReach && minDist > 120 * 256))
		{
			return null;
		}

		return Waypoint.waypoints[minIndex];
	}

	/**
	 * If targetWaypoint carries an effect script, play it and step targetWaypoint along its nextId chain. The
	 * chain ends at a negative id or an unknown one. Otherwise go back to wandering with no
	 * target.
	 */
	private void beginSpecial()
	{
		pathPending = true;
		targetReached = false;

		if (isIdle())
			sharedBusy = false;

		path = null;

		if (targetWaypoint != null && targetWaypoint.effectType > 0)
		{
			if (isIdle())
				sharedBusy = false;

			effect = null;
			effect = new ScriptPlayer();

			int scriptIndex = ScriptPlayer.findScriptIndex(targetWaypoint.effectType);

			effect.startWithoutOwner(scriptIndex);
			effect.resetState();

			if (targetWaypoint.nextId < 0)
				targetWaypoint = null;
			else
				targetWaypoint = Waypoint.findById(targetWaypoint.nextId);
		}
		else
		{
			wandering = true;
			target = null;
		}
	}

	/**
	 * Steers toward the nearest reachable kind-6 waypoint if it is more than 4 away and not within
	 * 1024. A waypoint that close, or none at all, ends in wandering with no target and a cleared
	 * path.
	 */
	private void chooseTarget()
	{
		targetWaypoint = findWaypoint(6, false);

		if (targetWaypoint != null && Actor.distance(posX, posY, targetWaypoint.posX, targetWaypoint.posY) > 4 && !isInRange(targetWaypoint.posX, targetWaypoint.posY, 1024))
		{
			steerTowards(targetWaypoint.posX, targetWaypoint.posY);
		}
		else
		{
			targetWaypoint = null;

			clearPath();

			wandering = true;
			target = null;
		}
	}

	/**
	 * Regeneration, the death check and states 0 to 3 act only when stats[12] is zero.
	 */
	private boolean isIdle()
	{
		return stats[12] == 0;
	}

	private void updateRange()
	{
		if (isSpecialAnim(animId))
		{
			attackRange = 20 * 256;
		}
		else
		{
			attackRange = 50 * 256;
		}
	}

	/**
	 * Runs one tick of the cooldown in counters[4], playing 101 or 56 by attackRange and looping
	 * it until the count reaches zero, then returns to state 0. Returns true when a cooldown was
	 * running on entry, so callers skip their own action for that tick.
	 */
	private boolean tickCooldown()
	{
		boolean result = true;

		if (counters[4] > 0)
		{
			counters[4]--;

			if (animId != 56 && animId != 101)
			{
				if (attackRange == 20 * 256)
				{
					playOnce(101);
				}
				else
				{
					playOnce(56);
				}
			}

			if (counters[4] == 0)
			{
				setState(0);
			}
			else
			{
				if (isAnimDone())
					setAnim(animId, 1);
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	/**
	 * Faces and moves toward the target and fires on canDrop(0). When counters[3] runs out between
	 * cooldowns, it arms counters[4] from stateTimings and marks the effect done.
	 */
	private void actOnTarget()
	{
		setFlags(1);

		if (target == null)
		{
			switch (animId)
			{
				case 14:
				case 23:
				case 7:
				case 16:
					if (!isFacingLeft())
					{
					}
					else
					{
					}

					break;
				default:
					if (!isFacingLeft())
					{
					}
					else
					{
					}

					break;
			}
		}
		else
		{
			steerTowards(target.posX, target.posY);

			// dist receives GLLib.angle of the offset from this actor to the target.
			int dist = GLLib.angle(target.posX - posX, target.posY - posY);

			updateRange();

			if (attackRange == 20 * 256)
			{
				// Adding half a cell before dividing rounds the angle to the nearest of 16
				// sectors, and % 16 keeps the index in 0 to 15 for non-negative angles.
				playOnce(PlayerEntity.frameSetC[(dist + (PlayerEntity.cellSize >> 1)) / PlayerEntity.cellSize % 16]);
			}
			else
			{
				playOnce(PlayerEntity.frameSetA[(dist + (PlayerEntity.cellSize >> 1)) / PlayerEntity.cellSize % 16]);
			}
		}

		if (canDrop(0))
		{
			final int spawnX = posX + Actor.offsets[0];

			// The target is passed on only if it lacks flag 16384; otherwise the unit spawns with
			// no target.
			spawnUnit(target != null && !target.hasFlag(16384) ? target : null, spawnX, posY, -Actor.offsets[1], 1);
			spawnEffect();
		}

		if (counters[4] <= 0)
		{
			counters[3]--;

			if (counters[3] <= 0)
			{
				savedAnim = animId;

				if (effect != null)
					effect.done = true;

				counters[3] = stateTimings[stats[13]][1];
				counters[4] = stateTimings[stats[13]][2];
			}
		}
	}

	/**
	 * prevState is what state 1 returns to once its animation finishes.
	 */
	private void setState(int value)
	{
		prevState = state;
		state = value;
	}

	/**
	 * The box handed to Actor.inBothRanges spans 120 * 256 from tx to the left when facing left,
	 * to the right otherwise, and 120 * 256 above and below ty; findWaypoint uses this as its
	 * reach test.
	 */
	@Override
	public final boolean handleTouch(int tx, int ty)
	{
		boolean touched = false;

		if (isFacingLeft())
		{
			touched = Actor.inBothRanges(posX, posY, tx - 120 * 256, ty - 120 * 256, tx, ty + 120 * 256);
		}
		else if (!isFacingLeft())
		{
			touched = Actor.inBothRanges(posX, posY, tx, ty - 120 * 256, tx + 120 * 256, ty + 120 * 256);
		}

		return touched;
	}

	/**
	 * The current animation is kept in savedAnim, except 86, so state 1 can restore it.
	 */
	final void playOnce(int a)
	{
		switch (animId)
		{
			case 86:

				break;

			default:
				savedAnim = animId;
				break;
		}

		setAnim(a, 1);
	}

	/**
	 * Order per tick: animate, update health, then either the effect branch or the state switch,
	 * then the idle, death and attack-player checks, which state 7 skips by returning early.
	 */
	@Override
	final void runLogic()
	{
		if (sprite != null)
		{
			// Frames advance only while no dialog is open or its hold has not finished.
			if (ScreenController.activeDialog == null || ScreenController.activeDialog.isHoldFinished() == false)
			{
				updateFrame(GLLib.frameTime);

				if (effectChild != null)
					effectChild.updateFrame(GLLib.frameTime);
			}
		}

		// A non-positive maximum is refilled from stateTimings, which also keeps the health bar in
		// render from dividing by zero.
		if (counters[10] <= 0)
			counters[10] = stateTimings[stats[13]][0];

		if (!ScreenController.isStateEight())
		{
			if (tickCounter > 0)
				tickCounter--;

			// Every 10 ticks an idle actor below its maximum gains 1 health, so going from 390 to
			// 400 takes about 100 ticks.
			if (tickCounter <= 0)
			{
				if (isIdle() && counters[2] > 0 && counters[2] < counters[10])
				{
					tickCounter = 10;
					counters[2]++;
				}
			}
		}
		else
		{
			if (tickCounter > 0)
				tickCounter--;

			// In state eight health drains instead, 5 every 10 ticks, idle or not; from 400 it
			// reaches 0 after about 800 ticks.
			if (tickCounter <= 0)
			{
				tickCounter = 10;
				counters[2] -= 5;
			}
		}

		// EFFECTS
		if (effect != null && (effect.done == false || counters[4] > 0) && (!isIdle() || state != 4))
		{
			effect.update(GLLib.frameTime);

			// Called every tick here, so path, velocity and counters[4] are cleared and
			// counters[3] refilled before the action handling below.
			resetState(false);

			// Animations 6 to 23 count as actions: the actor re-picks its nearest target and acts
			// on it.
			final boolean isActionAnim = animId >= 6 && animId <= 23;

			if (isActionAnim)
			{
				target = Actor.searchClosestTarget(this, -1, true, false);
				actOnTarget();
			}

			if (!tickCooldown() && effect.done == true)
			{
				setFacing(false);
				setAnim(0, 1);
				effect.done = false;
			}

			if (isAnimDone())
				setAnim(animId, 1);

			// Dropping the finished script lets the next tick fall through to the state switch.
			if (effect.isFinished())
				effect = null;
		}
		else
		{
			switch (state)
			{
			// WANDER
				case 0:
				{
					// Wandering needs an idle actor with no cooldown running; when tickCooldown
					// returns true it has already advanced that cooldown.
					if (isIdle() && !tickCooldown())
					{
						// After a chase reaches its target with no path left, the nearest kind-5
						// waypoint, ignoring reach, is started at once when under 20 away or
						// walked to in state 3.
						if (chasing && targetReached && path == null)
						{
							chasing = false;
							// check if we have any nearby WP

							targetWaypoint = findWaypoint(5, true);

							if (targetWaypoint != null)
							{
								// too close to special point, just do it
								final int dist = Actor.distance(posX, posY, targetWaypoint.posX, targetWaypoint.posY);

								if (dist < 20)
								{
									beginSpecial();
									// This break leaves the whole switch, skipping the follow
									// logic for this tick.
									break;
								}
								else
								{
									findPath(posX, posY, targetWaypoint.posX, targetWaypoint.posY);
									steerTowards(targetWaypoint.posX, targetWaypoint.posY);

									setState(3);
								}
							}
						}
						else if (!chasing)
						{
							pathPending = false;
						}

						if (path == null)
						{
							// With counters[9] at zero the actor only checks visibility and may
							// pick a waypoint; a non-zero value makes it follow the focus actor.
							if (counters[9] == 0)
							{
								inView = Actor.rectsOverlap(bounds, ScreenController.cullBounds);

								if (counters[9] == 0)
								{
									if (!wandering && inView)
									{
										chooseTarget();
									}
								}
							}
							else
							{
								// if the player is too far away, teleport next to him
								distToPlayer = Actor.distance(ScreenController.focusActor.posX, ScreenController.focusActor.posY, posX, posY);

								inView = Actor.isInside(bounds, ScreenController.viewBounds);

								if (inView)
								{
									if (isAnimDone())
									{
										if (attackRange == 20 * 256)
										{
											playOnce(88);
										}
										else
										{
											playOnce(0);
										}
									}

									// Walking goes on only if already moving, not wandering and at
									// least 1024 apart horizontally; touching the focus actor
									// stops it, otherwise it walks at 1024 toward it and faces
									// that way.
									if (!wandering && (velX != 0 || velY != 0) && GLLib.abs(posX - ScreenController.focusActor.posX) >= 1 * 1024)
									{
										// colliding to player, stop
										if (Actor.rectsOverlap(bounds, ScreenController.focusActor.bounds))
										{
											velX = 0;
											velY = 0;

											if (attackRange == 20 * 256)
											{
												playOnce(88);
											}
											else
											{
												playOnce(0);
											}
										}
										else
										{
											if (posX < ScreenController.focusActor.posX)
											{
												velX = 1 * 1024;

												setFacing(false);
											}
											else
											{
												velX = -1 * 1024;

												setFacing(true);
											}

											playOnce(2);
										}
									}
									else if (!wandering)
									{
										if (attackRange == 20 * 256)
										{
											playOnce(88);
										}
										else
										{
											playOnce(0);
										}

										velX = 0;
										velY = 0;
									}
								}
								else
								{
									// player out of view: chase if close
									if (distToPlayer <= 65 * 8)
									{
										pathPending = false;

										steerTowards(ScreenController.focusActor.posX, ScreenController.focusActor.posY);

										if (animId != 2 && animId != 5 || isAnimDone())
										{
											if (attackRange == 20 * 256)
											{
												playOnce(5);
											}
											else
											{
												playOnce(2);
											}
										}

										// get player velocity
										if (ScreenController.focusActor.velX != 0)
										{
											velX = ScreenController.focusActor.velX;
										}
										else
										{
											if (posX < ScreenController.focusActor.posX)
											{
												velX = 8 * 256;
											}
											else
											{
												velX = -8 * 256;
											}
										}

										// Vertical speed is added only when at least 80 * 256
										// apart, so small height differences are ignored.
										if (GLLib.abs(posY - ScreenController.focusActor.posY) < 80 * 256)
										{
											velY = 0;
										}
										else if (posY < ScreenController.focusActor.posY)
										{
											velY = 4 * 256;
										}
										else
											velY = -4 * 256;
									}
									else
									{
										// Beyond 65 * 8 the actor jumps to 100 * 8 + 40 = 840 from
										// the focus actor on its current side, so focus x 10000
										// with the actor left of it gives x 9160, and is pulled to
										// within 80 * 256 of its y when farther.
										pathPending = false;

										steerTowards(ScreenController.focusActor.posX, ScreenController.focusActor.posY);

										int dx, dy;

										if (posX < ScreenController.focusActor.posX)
										{
											dx = ScreenController.focusActor.posX - 100 * 8 - 40;
											posX = dx;
										}
										else
										{
											dx = ScreenController.focusActor.posX + 100 * 8 + 40;
											posX = dx;
										}

										if (GLLib.abs(posY - ScreenController.focusActor.posY) >= 80 * 256)
										{
											if (posY < ScreenController.focusActor.posY)
											{
												dy = ScreenController.focusActor.posY + 80 * 256;
												posY = dy;
											}
											else
											{
												dy = ScreenController.focusActor.posY - 80 * 256;
												posY = dy;
											}
										}

										velX = 0;
										velY = 0;
									}
								}

								// trial move, then restore position and velocity
								if (velX != 0 || velY != 0)
								{
									final int sx = posX;
									final int sy = posY;
									int savedVelX = velX;
									int savedVelY = velY;

									move();

									updateCells();

									// cellIndices[8] after the trial move picks the animation:
									// cell 1 ends a special animation, and cells 6, 15, 24 and so
									// on start animation 5.
									if (cellIndices[8] == 1)
									{
										if (isSpecialAnim(animId))
											playOnce(0);
									}
									else if ((cellIndices[8] - 6) % 9 == 0 && !isSpecialAnim(animId))
									{
										playOnce(5);
									}

									// All six tests reduce to cellIndices[8] being 1 more than a
									// multiple of 9, so 1, 10 and 19 pass while 2 or 9 fail.
									boolean trialCellOk = (cellIndices[8] - 1) % 9 == 0 || (cellIndices[8] - 10) % 9 == 0 || (cellIndices[8] - 19) % 9 == 0 || (cellIndices[8] - 28) % 9 == 0 || (cellIndices[8] - 37) % 9 == 0
											|| (cellIndices[8] - 46) % 9 == 0;

									// A failing cell replans from the saved position; both
									// outcomes zero the saved velocity, so the final move below
									// runs with zero velocity.
									if (!trialCellOk)
									{
										findPath(sx, sy, ScreenController.focusActor.posX, ScreenController.focusActor.posY);

										if (path != null && path.linked != null)
										{
											steerTowards(path.linked.posX, path.linked.posY);

											setState(3);

											savedVelY = 0;
											savedVelX = 0;
										}
										else
										{
											steerTowards(ScreenController.focusActor.posX, ScreenController.focusActor.posY);

											savedVelY = 0;
											savedVelX = 0;
										}
									}

									// Position is restored before the real move, so the trial step
									// is not applied on top of it.
									posX = sx;
									posY = sy;

									velX = savedVelX;
									velY = savedVelY;

									move();
								}
							}

							if (state != 3)
							{
								if (wandering)
								{
									// A target that is ignored or has left the cull area is
									// replaced; when none is found, wandering stops and a done
									// effect is reset to animation 0.
									if (target != null)
									{
										if (Actor.isIgnoredTarget(target) || !Actor.isInside(target.bounds, ScreenController.cullBounds))
										{
											target = null;
											target = Actor.searchClosestTarget(this, -1, true, false);

											if (target == null)
											{
												wandering = false;

												if (effect != null)
												{
													if (effect.done == true)
													{
														setFacing(false);
														setAnim(0, 1);
														effect.done = false;
													}
												}
											}
										}
									}

									if (wandering && inView)
									{
										if (target == null)
										{
											target = Actor.searchClosestTarget(this, -1, true, false);
										}

										if (target != null)
										{
											// A target is acted on only when
											// ScreenController.rotateRight gives a positive result
											// for its group; otherwise another is searched for.
											if (ScreenController.rotateRight(target.groupId) > 0)
											{
												resetTicks();
												actOnTarget();
											}
											else
											{
												target = null;
												target = Actor.searchClosestTarget(this, -1, true, false);
											}
										}
										else
										{
											wandering = false;

											if (attackRange == 20 * 256)
											{
												setAnim(88, -1);
											}
											else
											{
												setAnim(0, -1);
											}

											if (effect != null)
											{
												if (effect.done == true)
												{
													setFacing(false);
													setAnim(0, 1);
													effect.done = false;
												}
											}
										}
									}
								}
							}

							// This break ends the case when no path exists; the lines after it run
							// only with a path.
							break;
						}

						// have path, check if it's still valid

						if (animId != 2)
							playOnce(2);

						// Flag 2048 hands over to beginSpecial, which drops the path and starts
						// the waypoint's script, if it has one.
						if (hasFlag(2048))
							beginSpecial();
					}

					break;
				}
				case 1:
				{
					if (prevState != 1)
					{ // handle state change
						// Keeps the attack-player check after the switch paused for at least three
						// ticks after state 1 ends.
						counters[8] = 3;

						if (isAnimDone())
						{
							if (savedAnim >= 0)
							{
								if (savedAnim == 86)
									playOnce(0);

								playOnce(savedAnim);
							}

							if (!isIdle())
							{
								setState(0);
								break;
							}

							// Health at or below zero, or no counters array, sends the actor to
							// state 4 with the dying animation 26.
							final boolean noHits = counters != null && counters[2] > 0 ? false : true;

							if (noHits)
							{
								setState(4);
								playOnce(26);
								stateTimer = 1000;

								break;
							}

							if (path == null && prevState == 0 && !pathPending)
							{
								chooseTarget();
							}

							// Returns to the state held before state 1; a prevState of -1 leaves
							// the actor in state 1.
							if (prevState != -1)
								setState(prevState);
						}
					}
					break;
				}
				// ATTACK
				case 2:
				{
					if (isIdle())
					{
						if (!tickCooldown())
						{
							actOnTarget();

							if (isAnimDone())
								setState(0);
						}
					}

					break;
				}
				// follow path
				case 3:
				{

					if (!isIdle())
					{
						setState(0);
						break;
					}

					if (animId != 2 || isAnimDone())
						playOnce(2);

					// Flag 2048 ends the walk: the effect is stopped, the waypoint's script starts
					// as in beginSpecial, and the actor rests in state 6.
					if (hasFlag(2048))
					{
						resetState(true);

						if (targetWaypoint != null && targetWaypoint.effectType > 0)
						{
							if (isIdle())
								sharedBusy = false;

							effect = null;
							effect = new ScriptPlayer();

							int scriptIndex = ScriptPlayer.findScriptIndex(targetWaypoint.effectType);

							effect.startWithoutOwner(scriptIndex);
							effect.resetState();

							if (targetWaypoint.nextId < 0)
								targetWaypoint = null;
							else
								targetWaypoint = Waypoint.findById(targetWaypoint.nextId);
						}

						counters[0] = 5000; // rest timer

						setState(6);

						break;
					}

					// Without a next node, resetTicks is called instead of steering.
					if (path != null && path.linked != null)
						steerTowards(path.linked.posX, path.linked.posY);
					else
						resetTicks();

					break;
				}
				case 4:
				{
					// In state eight a death switches ScreenController to mode 15.
					if (ScreenController.isStateEight())
					{
						ScreenController.setMode(15);
					}

					if (isIdle())
						stateTimer -= GLLib.frameTime;

					break;
				}
				// rest
				case 6:
				{
					resetTicks();
					playOnce(0);

					counters[0] -= GLLib.frameTime;

					// Clamping to 0 keeps a negative remainder from carrying into the next rest.
					if (counters[0] <= 0)
					{
						counters[0] = 0;
						setState(0);
					}

					break;
				}
				// Returns before the idle, death and attack-player checks below.
				case 7:
				{
					return;
				}
			}
		}

		// The dying state skips everything after the switch.
		if (state != 4)
		{
			if (effect == null && ScreenController.activeScript == null)
			{
				// While idle in animation 0 with no effect or script running, the animation is
				// restarted through playOnce every 150 ticks.
				if (isIdle())
				{
					if (animId == 0)
					{
						counters[5]++;

						if (counters[5] >= 150)
						{
							playOnce(0);
							counters[5] = 0;
						}
					}
					else
					{
						counters[5] = 0;
					}
				}
			}

			if (isIdle() || effect != null)
			{
				updateRange();

				// death
				if (counters[2] <= 0 && isIdle())
				{
					stateTimer = 1000;

					playOnce(26);
					setState(4);
				}
				else
				{
					final boolean isInSpecialAnim = animId == 72 || animId == 75 || animId == 83;

					if (!isInSpecialAnim)
					{
						// The pause set in state 1 is counted down here before any attack-player
						// check.
						if (counters[8] > 0)
						{
							counters[8]--;
						}
						else
						{
							// ATTACK PLAYER

							if (state != 1 && (state != 0 || path == null))
							{
								// Joining the focus actor's fight needs state 0 with no path and
								// no effect, an idle actor, an active border flash, being in view,
								// and a distToPlayer of at most 240.
								if (state == 0 && effect == null)
								{
									if (isIdle())
									{
										if (ScreenController.borderFlashFrames > 0)
										{
											if (inView)
											{
												if (distToPlayer <= 30 * 8)
												{
													// The focus actor's target is copied first;
													// chooseTarget clears it again when it finds no
													// usable waypoint.
													target = ScreenController.focusActor.target;

													chooseTarget();
													setState(0);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Outside event states the sprite is drawn mirrored with frameSelect 7, or 1 in the type-four
	 * state, then set back to -1 and unmirrored.
	 */
	@Override
	public final void render()
	{
		if (ScreenController.isEventState())
		{
			super.render();
		}
		else
		{
			sprite.frameSelect = 7;
			// In touch mode 10 an actor that cannot interact still advances its frame and calls
			// attack here.
			if (ScreenController.touchMode == 10)
			{
				if (!canInteract())
				{
					if (sprite != null)
					{
						updateFrame(GLLib.frameTime);

						if (effectChild != null)
							effectChild.updateFrame(GLLib.frameTime);

						attack();
					}
				}
			}

			if (effectChild != null && ScreenController.cutscenePlaying == false)
			{
				// The child effect is drawn 10 * 256 above the top of bounds at posX, and is
				// hidden during cutscenes.
				effectChild.setScreenPos(toViewX(posX, true), toViewY(bounds[1] - 10 * 256, true));
				effectChild.drawSprite();
			}

			if (owner == null)
			{
			}
			else
				Actor.insertSorted(owner);

			if (ScreenController.isTypeFourState())
				sprite.frameSelect = 1;

			updateCells();

			flashState = 3;

			sprite.setMirror(true);
			alpha = stats[11];

			// For partial alpha, flashState and the last layer are copied before drawing and back
			// after. Keep the two copies paired.
			final boolean keepAlpha = stats[10] > 0 && stats[10] < 255;

			if (keepAlpha)
			{
				sprite.swapPalette(flashState, sprite.paletteCount - 1);
				sprite.setPaletteAlpha(flashState, stats[10]);
			}

			// Animations in blockedTable and the dying animation 26 skip paint but still reach
			// drawSprite.
			if (Actor.indexOfShort(animId, Actor.blockedTable) == -1 && animId != 26)
			{
				paint();
			}

			drawSprite();

			if (keepAlpha)
			{
				sprite.swapPalette(sprite.paletteCount - 1, flashState);
			}

			sprite.setMirror(false);

			sprite.frameSelect = -1;

			// Health bar: a 24-pixel white strip with a 22-pixel red fill scaled by counters[2]
			// over counters[10], so 200 of 400 gives 11 pixels.
			if (ScreenController.isStateEight())
			{
				GLLib.graphics.setColor(0xFFFFFF);
				GLLib.fillRect(GLLib.graphics, ScreenController.getElapsedTime(posX, true) - 12, ScreenController.getOffset(posY, true) - 30 * 4, 24, 4);

				GLLib.graphics.setColor(0xFF0000);
				GLLib.fillRect(GLLib.graphics, ScreenController.getElapsedTime(posX, true) - 12 + 1, ScreenController.getOffset(posY, true) - 30 * 4 + 1, 22 * counters[2] / counters[10], 2);
			}
		}
	}
}
