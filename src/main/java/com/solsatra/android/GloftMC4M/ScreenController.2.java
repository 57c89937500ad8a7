package com.solsatra.android.GloftMC4M;

public final class ScreenController extends GLLib {

	/**
	 * Read only when the sprite's bit is set in flagsTableA and the id is 9 or 0x17; then it alone
	 * decides colorOnly for those two ids.
	 */
	public static boolean bloodEnabled;

	
	// Flags Tables
	private static int[] flagsTableA;
	/**
	 * A set bit here makes the unflagged path keep cached images and build each selected part with
	 * buildPart as well.
	 */
	private static int[] flagsTableC;

	/*	flags: one bit per part to build.
		mode 1 builds the part with the given color,
		mode 2 builds the part with the last palette,
		other modes do neither.
	*/
	private static Sprite loadSprite(int id, int flags, int mode, int color, boolean colorOnly, boolean trans, boolean getAll, boolean ignoreFlag) {
		// The id picks word id >> 5 and bit id % 32; id 37 tests bit 5 of word 1.
		boolean isSet = (flagsTableA[(id >> 5)] & (1 << (id % 32))) != 0 ? true : false;
		// A flagged sprite always gets trans; colorOnly is forced on except for ids 9 and 0x17,
		// which follow bloodEnabled.
		if(isSet && !ignoreFlag) {
			if(id == 9 || id == 0x17) {
				colorOnly = false;
			}
			if(bloodEnabled) {
				colorOnly = true;
			}
			else if(id != 9 && id != 0x17) {
				colorOnly = true;
			}
			trans = true;
		}
		Sprite sprite = new Sprite();
		// Get the data from the sprite	
		byte[] spriteData = GLLib.getResourceData(id);
		// With no data the empty sprite still goes through the flag processing below.
		if(spriteData != null) {
			try {
				// idx always holds the index of the last byte read.
				int idx = 0;
				// Get the features.
				sprite.features = ((int)spriteData[idx + 0x00 + 0x02] & 0xFF) + (((int)spriteData[idx + 0x00 + 0x03] & 0xFF) << 0x08) + (((int)spriteData[idx + 0x00 + 0x04] & 0xFF) << 0x10) + (((int)spriteData[idx + 0x00 + 0x05] & 0xFF) << 0x18);
				// Features are little-endian bytes 2..5; the part count is bytes 6..7, so idx ends
				// at 7, the last byte read.
				idx = idx + 0x02;
				// Get the number of parts.
				sprite.partCount = (short)(((int)spriteData[idx + 0x04] & 0xFF) + (((int)spriteData[idx + 0x05] & 0xFF) << 0x08));
				idx = idx + 0x05;
				// Get the Parts.
				if(sprite.partCount > 0) {
					if((sprite.features & 0x20) != 0) {
							// There are UVs.
							sprite.partU = new short[sprite.partCount];
							sprite.partV = new short[sprite.partCount];
					}
					sprite.partWidth = new short[sprite.partCount];
					sprite.partHeight = new short[sprite.partCount];
					if((sprite.features & 0x4) != 0) {
							// Rotation Support.
							sprite.partRotation = new byte[sprite.partCount];
					}
					boolean UVs = false, extraDataExist = false, colors = false, miscExist = false, rotation = false;
					short[][] extraData = null;					
					int extraCount = 0, totalExtraData = 0;	
					// Get parts data.				
					for(int i = 0; i < sprite.partCount; i++) {
						// An unknown part type keeps the misc, UV and size flags of the previous part.
						extraDataExist = rotation = false;
						// If 0 it is a normal part.
						if(((int)spriteData[idx + 1] & 0xFF) == 0) {
							idx++;
							// If has rotation support read it.
							if((sprite.features & 0x4) != 0) {
								sprite.partRotation[i] = spriteData[idx + 1];
								idx = idx + 1;
							}
							miscExist = false;
							colors = UVs = true;					
						}
						// Other values mark special part types.
						else if(((int)spriteData[idx + 1] & 0xFF) == 255) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x01;
							miscExist = colors = true;
							UVs = false;
						}							
						else if(((int)spriteData[idx + 1] & 0xFF) == 254) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x02;
							miscExist = colors = true;
							UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 253) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x05;
							colors = true;
							miscExist = UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 252) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x03;
							miscExist = colors = extraDataExist = true;
							UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 251) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x04;
							miscExist = colors = extraDataExist = true;
							UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 250) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x06;
							miscExist = true;
							colors = UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 249) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x07;
							miscExist = true;
							colors = UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 248) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x08;
							miscExist = colors = true;
							UVs = false;
						}
						else if(((int)spriteData[idx + 1] & 0xFF) == 247) {
							idx++;
							sprite.ensurePartTypes(sprite.partCount);
							sprite.partTypes[i] = 0x09;
							miscExist = colors = rotation = true;
							UVs = false;
						}
						// Fields of a part are read in a fixed order: misc, three rotation values,
						// UV, size, two extra values, four extra values; reordering these reads
						// shifts every later field.
						if(miscExist) {
							sprite.partMisc[i] = ((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08) + (((int)spriteData[++idx] & 0xFF) << 0x10) + (((int)spriteData[++idx] & 0xFF) << 0x18);
						}
						// Three extra values.
						if(rotation) {
							if(extraData == null) {
								extraData = new short[sprite.partCount][];
							}
							extraCount++;
							totalExtraData = totalExtraData + 0x03;
							short[] rotDistance = new short[0x03];				
							int temp;	
							// One little-endian int holds two shorts: 0x00050003 gives 3 then 5;
							// the third value is a signed byte.
							temp = ((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08) + (((int)spriteData[++idx] & 0xFF) << 0x10) + (((int)spriteData[++idx] & 0xFF) << 0x18);
							rotDistance[0] = (short)temp;
							rotDistance[1] = (short)(temp >> 0x10);
							rotDistance[2] = spriteData[++idx];
							extraData[i] = rotDistance;
						}
						// If has UV's.
						if(UVs) {
							// Without feature 0x20 no UV bytes are consumed, even for a normal
							// part.
							if((sprite.features & 0x20) != 0) {
								sprite.partU[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
								sprite.partV[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							}
						}
						// Part size, one or two bytes each.
						if(colors) {
							// Feature 0x10 selects two-byte sizes; otherwise each size is one
							// unsigned byte.
							if(((sprite.features & 0x10) == 0)) {
								sprite.partWidth[i] = (short)((int)spriteData[++idx] & 0xFF);
								sprite.partHeight[i] = (short)((int)spriteData[++idx] & 0xFF);
							}
							else {
								sprite.partWidth[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
								sprite.partHeight[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							}
						}
						// Two extra values.
						if(extraDataExist) {
							if(extraData == null) {
								extraData = new short[sprite.partCount][];
							}
							extraCount++;
							totalExtraData = totalExtraData + 0x02;
							short[] scissorPlane = new short[0x02];
							scissorPlane[0] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08)); 
							scissorPlane[1] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							extraData[i] = scissorPlane;						
						}	
						// Four extra values.
						if(miscExist && (sprite.partTypes[i] == 0x06 || sprite.partTypes[i] == 0x07)) {
							if(extraData == null) {
								extraData = new short[sprite.partCount][];
							}
							extraCount++;
							totalExtraData = totalExtraData + 0x04;
							short[] scissorPlane = new short[0x04];
							scissorPlane[0] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							scissorPlane[1] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							scissorPlane[2] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							scissorPlane[3] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							extraData[i] = scissorPlane;						
						
						}	
					}
					// Create the extra fields.
					if(extraCount > 0) {
						sprite.partExtraData = new short[totalExtraData];
						sprite.partExtraIndex = new short[(extraCount << 1)];
						totalExtraData = 0;
						short extraId = 0;
						for(int i = 0; i < sprite.partCount; i++) {
							// These counts must match the ones used while reading: 2 for types
							// 0x03/0x04, 4 for 0x06/0x07, 3 for 0x09.
							int temp = -1;
							if(sprite.partTypes[i] == 0x03 || sprite.partTypes[i] == 0x04) {
								temp = 0x02;
							}
							else if(sprite.partTypes[i] == 0x06 || sprite.partTypes[i] == 0x07) {
								temp = 0x04;
							}
							else if(sprite.partTypes[i] == 0x09) {
								temp = 0x03;
							}
							if(temp <= 0) {
								continue;
							}
							sprite.partExtraIndex[(extraId << 1)] = (short)i;
							sprite.partExtraIndex[(extraId << 1) + 1] = (short)totalExtraData;
							for(int m = 0; m < temp; m++) {
								sprite.partExtraData[totalExtraData++] = extraData[i][m];
							}		
							extraData[i] = null;
							extraId++;
						}
					}
				}
				// Get Frames.
				short untransFrames = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
				short transFrames =	untransFrames;
				if(untransFrames > 0) {
					if((sprite.features & 0x100000) != 0) {
						sprite.elementIdsWide = new short[transFrames];
					}
					else {
						sprite.elementIds = new  byte[transFrames];
					}
					if((sprite.features & 0x400) != 0){
						sprite.elementXWide = new  short[transFrames];
						sprite.elementYWide = new  short[transFrames];
					}
					else{
						sprite.elementX = new  byte[transFrames];
						sprite.elementY = new  byte[transFrames];
					}
					sprite.elementFlags = new  byte[transFrames];
					if((sprite.features & 0x4000) != 0){
						sprite.elementExtra = new byte[transFrames];
					}
					// Get frame elements.
					for(int i = 0; i < transFrames; i++) {
						if((sprite.features & 0x100000) != 0) {
							sprite.elementIdsWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));	
						}
						else {
							sprite.elementIds[i] = spriteData[++idx];
						}
						if((sprite.features & 0x400) != 0) {
							sprite.elementXWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							sprite.elementYWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						}
						else {
							sprite.elementX[i] = spriteData[++idx];
							sprite.elementY[i] = spriteData[++idx];
						}
						if((sprite.features & 0x4000) != 0) {
							sprite.elementExtra[i] = spriteData[++idx];
						}
						sprite.elementFlags[i] = spriteData[++idx];
					}
				}
				if((sprite.features & 0x8000) != 0) {
					int temp = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
					if((sprite.features & 0x400)  == 0) {
						sprite.frameRects = new byte[(temp << 0x02)];
						// ++idx points at the first rect byte; after copying n bytes the last one
						// read is idx + n - 1. Each rect has four values, so 3 rects copy 12
						// bytes.
						System.arraycopy(spriteData, ++idx, sprite.frameRects, 0, (temp << 0x02));
						idx = idx + ((temp << 0x02)) - 0x01;
					}
					else {
						sprite.frameRectsWide = new short[(temp << 0x02)];
						for(int i = 0; i < (temp << 0x02); ++i) {
							sprite.frameRectsWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						}
					}				
				}
				short rectFrames = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
				if(rectFrames > 0) {
					sprite.frameElementCounts = new byte[rectFrames];
					sprite.frameElementStarts = new short[rectFrames];

					if(((sprite.features & 0x8000) != 0)) {
						// One more slot than frames holds the total, so frame i's rects run from
						// frameRectStarts[i] up to frameRectStarts[i + 1]. Counts 2 and 3 give 0,
						// 2, 5.
						sprite.frameRectStarts = new  short[rectFrames + 0x01];
					}
					short rectsPerFrame = 0;
					// Get rects/frame.
					for(int i = 0; i < rectFrames; i++) {
						sprite.frameElementCounts[i] = spriteData[++idx];
						sprite.frameElementStarts[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));	
						if(((sprite.features & 0x8000) != 0) && ((sprite.features & 0x8000) != 0)) {
							sprite.frameRectStarts[i] = rectsPerFrame;
							rectsPerFrame = (short)(rectsPerFrame + spriteData[++idx]);
						}
					}
					if(((sprite.features & 0x8000) != 0)) {
						sprite.frameRectStarts[sprite.frameRectStarts.length - 0x01] = rectsPerFrame;
					}
					// Get rects.
					if((sprite.features & 0x1000) == 0) {
						int rectValues = (rectFrames << 0x02);
						if(((sprite.features & 0x400) == 0)) {
							sprite.frameBounds = new byte[rectValues];
							for(int i = 0; i < rectValues; ++i) {
								sprite.frameBounds[i] = spriteData[++idx];
							}
						}
						else {
							sprite.frameBoundsWide = new short[rectValues];
							for(int i = 0; i < rectValues; ++i) {
								sprite.frameBoundsWide[i] = (short)((spriteData[++idx] & 0xFF) + ((spriteData[++idx] & 0xFF) << 0x08));
							}
						}
					}
				}
				short anims = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
				if(anims > 0) {
					if((sprite.features & 0x200000) != 0){
						sprite.stepFramesWide = new short[anims];
					}
					else {
						sprite.stepFrames = new byte[anims];
					}
					sprite.stepTimes = new byte[anims];
					if((sprite.features & 0x40000) != 0){
						sprite.stepXWide = new short[anims];
						sprite.stepYWide = new short[anims];
					}
					else{
						sprite.stepX = new byte[anims];
						sprite.stepY = new byte[anims];
					}
					sprite.stepFlags = new byte[anims];

					// Each step holds a frame (two bytes with 0x200000), a time byte, x and y (two
					// bytes each with 0x40000) and flags.
					for(int i = 0; i < anims; ++i) {
						if((sprite.features & 0x200000) != 0) {
							sprite.stepFramesWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						}
						else {
							sprite.stepFrames[i] = spriteData[++idx];
						}
						sprite.stepTimes[i] = spriteData[++idx];
						if((sprite.features & 0x40000) != 0) {
							sprite.stepXWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
							sprite.stepYWide[i] = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						}
						else {
							sprite.stepX[i] = spriteData[++idx];
							sprite.stepY[i] = spriteData[++idx];
						}
						sprite.stepFlags[i] = spriteData[++idx];
					}
				}
				short layers = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
				if(layers > 0) {

					sprite.animStepCounts = new byte[layers];
					sprite.animStepStarts = new short[layers];
					for(int i = 0; i < layers; i++) {
						sprite.animStepCounts[i] = spriteData[++idx];
						sprite.animStepStarts[i] = (short)((spriteData[++idx] & 0xFF) + ((spriteData[++idx] & 0xFF) << 0x08));
					}
				}
				if(sprite.partCount > 0) {
					// The image block is read only if at least two bytes remain after the tables.
					if(((sprite.features & 0x1000000) != 0) && ((sprite.features & 0x1000000) != 0) && (idx + 1 < (spriteData.length))) {
						int imgWidth = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						byte imgNum;
						int colors;
						if((sprite.features & 0x40000000) != 0) {
							imgNum = (byte)spriteData[++idx];
						}
						else {
							imgNum = 1;					
						}
						if(sprite.colorCounts == null) {
							sprite.colorCounts	 = new int[imgNum];
						}
						for(int i = 0; i < imgNum; i++) {
							sprite.paletteCount = (int)spriteData[++idx] & 0xFF;
							colors = (int)spriteData[++idx] & 0xFF;
							// A count byte of 0 stands for 256 colors, which one byte cannot hold.
							if(colors == 0) {
								colors = 0x100;
							}
							sprite.colorCounts[i] = colors;
							sprite.initPalettes((int)imgNum);
							// The reader returns the index of the first byte after its data.
							idx = sprite.readImage(++idx, spriteData, imgWidth, colors, i) - 1;
						}
						// After the loop idx is the last byte read, so the format is the two bytes
						// after it.
						idx++;
						sprite.pixelFormat = (short)(((int)spriteData[idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
						if(sprite.pixelFormat == -22976
						|| sprite.pixelFormat == -23978
						|| sprite.pixelFormat == -24476
						|| sprite.pixelFormat == -23198) {
							sprite.hasAlpha = sprite.useAlpha = true;
						}

						if(sprite.pixelFormat == 25840 || sprite.pixelFormat == -22976) {
							if(sprite.indexMasks == null) {
								sprite.indexMasks	 = new int[imgNum];
								sprite.indexBits	 = new int[imgNum];
							}
							// Computes the fewest bits that index every color: 16 colors give 4
							// bits and mask 15, 256 give 8 and 255, one color gives 0 and 0.
							for(int i = 0; i < imgNum; ++i) {
								int temp = sprite.colorCounts[i] - 0x01;
								sprite.indexMasks[i] = 0x01;
								sprite.indexBits[i] = 0x00;
								for(; temp != 0;) {
									sprite.indexMasks[i] = sprite.indexMasks[i] << 0x01;
									sprite.indexBits[i]++;
									temp = temp >> 0x01;
								}
								sprite.indexMasks[i]--;
							}			
						}	
						if(sprite.partCount > 0) {
							sprite.partDataOffsets = new  int[sprite.partCount];
							int temp = 0, size = 0;
							// The data is scanned once for the offsets and once for the copy.
							int start = idx;
							for(int i = 0; i < sprite.partCount; i++) {
								// Get the size of the data for this part.
								if((sprite.features & 0x80) != 0) {
									size = ((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08) + (((int)spriteData[++idx] & 0xFF) << 0x10) + (((int)spriteData[++idx] & 0xFF) << 0x18);
								}
								else {
									// Without 0x80 a size is two bytes, sign-extended through
									// short.
									size = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
								}
								sprite.partDataOffsets[i] = temp;
								temp = temp + size;
								idx = idx + size;
							}
							sprite.partData = new  byte[temp];
							idx = start;
							for(int i = 0; i < sprite.partCount; i++) {
								// Get the size of the data for this part.
								if((sprite.features & 0x80) != 0) {
									size = ((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08) + (((int)spriteData[++idx] & 0xFF) << 0x10) + (((int)spriteData[++idx] & 0xFF) << 0x18);
								}
								else {
									size = (short)(((int)spriteData[++idx] & 0xFF) + (((int)spriteData[++idx] & 0xFF) << 0x08));
								}
								// idx is the last size byte, so the part's data begins at idx + 1.
								System.arraycopy(spriteData, idx + 1, sprite.partData, sprite.getPartDataOffset(i), size);
								idx = idx + size;
							}  
						}
					}
					sprite.currentPalette = -1;
					sprite.imageCache = new short[0x10][];
					if((sprite.features & 0x1000) != 0) {
						int frameCount = sprite.getFrameCount();
						if(frameCount > 0) {
							// Each bound is x, y, width, height from the rect corners: (-4, -8,
							// 12, 8) becomes (-4, -8, 16, 16). The byte form keeps only the low 8
							// bits of each value.
							if(((sprite.features & 0x400) != 0) || ((sprite.loadFlags & 0x04) != 0)) {
								sprite.frameBoundsWide = new short[(frameCount << 0x02)];
								for(int i = 0, m = 0; i < frameCount; i++) {
									sprite.getFrameRect(Sprite.tempRect, i, 0, 0, 0);
									sprite.frameBoundsWide[m++] = (short)(Sprite.tempRect[0]);
									sprite.frameBoundsWide[m++] = (short)(Sprite.tempRect[1]);
									sprite.frameBoundsWide[m++] = (short)(Sprite.tempRect[2] - Sprite.tempRect[0]);
									sprite.frameBoundsWide[m++] = (short)(Sprite.tempRect[3] - Sprite.tempRect[1]);
								}				
							}
							else {			
								sprite.frameBounds = new byte[(frameCount << 0x02)];
								for(int i = 0, m = 0; i < frameCount; i++) {
									sprite.getFrameRect(Sprite.tempRect, i, 0, 0, 0);
									sprite.frameBounds[m++] = (byte)(Sprite.tempRect[0]);
									sprite.frameBounds[m++] = (byte)(Sprite.tempRect[1]);
									sprite.frameBounds[m++] = (byte)(Sprite.tempRect[2] - Sprite.tempRect[0]);
									sprite.frameBounds[m++] = (byte)(Sprite.tempRect[3] - Sprite.tempRect[1]);
								}
							}
						}
					}
					else if((sprite.loadFlags & 0x04) != 0) {
						// Bounds came from the file, so the 0x04 load flag is dropped.
						sprite.loadFlags = sprite.loadFlags & ~0x04;
					}
				}
			} 
			catch (Exception ex) {}
		}
		// Process the flags on the sprite.
		if(isBitSet(id) && !ignoreFlag) {
			// In this branch only the shared build runs; flags, mode and color are not used.
			sprite.buildShared(0);
		}
		else {
			// Keep the images cached when asked to or when the sprite is flagged.
			if(getAll) {
				sprite.setCacheImages(true);
				colorOnly = true;
			}
			else {
				isSet = (flagsTableC[(id >> 5)] & (1 << (id % 32))) != 0 ? true : false;
				if(isSet && !ignoreFlag) {
					sprite.setCacheImages(true);
					colorOnly = true;
				}
			}
			// Process the sprite.
			for(int i = 0; ((flags >> i) != 0); i++) {
				if((flags >> i & 0x01) != 0) {
					if(mode == 1) {
						sprite.buildPartWithColor(i, (int)color);
					}
					else if(mode == 2) {
						// paletteCount comes from the last image read above.
						sprite.buildPartWithPalette(i, (sprite.paletteCount - 0x01));
					}
					if(colorOnly) {
						sprite.buildPart(i, 0x0, -0x1, -0x1);
					}	
				}
			}
			// trans is set by the flagged path above or by the caller.
			if(colorOnly && trans) {
				sprite.clearPartData();
			}
		}
		return sprite;
	}
}
