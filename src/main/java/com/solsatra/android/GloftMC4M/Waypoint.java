/*
 * Holds the level's waypoints in a static table of up to 500 entries. loadWaypoint appends one
 * parsed from a short array, findById scans the loaded part for an id, and clearAll empties it.
 * The table stays packed from index 0, so scans can stop at count or at the first null.
 */
package com.solsatra.android.GloftMC4M;

public final class Waypoint
{
	public int waypointId;
	public int posX;
	public int posY;
	public int kind;
	public int nextId;
	public int prevId;

	public int effectType;

	public int linkA, linkB;
	public int speedA, speedB;

	public int extraValue;

	public Waypoint linked;

	static Waypoint[] waypoints = new Waypoint[500];

	static int count;

	public Waypoint()
	{
		posX = -1;
		posY = -1;
		nextId = -1;
		prevId = -1;
		linked = null;
	}

	public Waypoint(int x, int y)
	{
		this.posX = x;
		this.posY = y;
		this.nextId = -1;
		this.prevId = -1;
		this.linked = null;
	}

	public static void loadWaypoint(short[] parms)
	{
		// Entries past 500 are dropped without notice.
		if (Waypoint.count < 500)
		{
			final Waypoint waypoint = new Waypoint();

			// Coordinates are shifted left by 8 into the scale of actor positions, which
			// findWaypoint compares them with.
			waypoint.posX = parms[2] << 8;
			waypoint.posY = parms[3] << 8;
			waypoint.waypointId = parms[1];
			waypoint.kind = parms[4];
			waypoint.nextId = parms[5];
			waypoint.effectType = parms[6];
			waypoint.speedA = parms[8];
			waypoint.speedB = parms[9];
			waypoint.extraValue = parms[10];
			waypoint.linkA = parms[12];
			waypoint.linkB = parms[13];

			Waypoint.waypoints[Waypoint.count] = waypoint;
			Waypoint.count++;
		}
	}

	static Waypoint findById(int id)
	{
		if (Waypoint.count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				// If ids repeat, the first match wins.
				if (Waypoint.waypoints[i].waypointId == id)
				{
					return Waypoint.waypoints[i];
				}
			}

			return null;
		}

		return null;
	}

	public static void clearAll()
	{
		for (int i = 0; i < Waypoint.count; i++)
		{
			Waypoint.waypoints[i] = null;
		}

		count = 0;
	}

	public final void clear()
	{
		if (linked != null)
		{
			// Clearing recurses down the linked chain before unlinking, so the whole chain is
			// released.
			linked.clear();

			linked = null;
		}
	}
}
