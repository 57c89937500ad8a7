/*
 * Draws and advances scripted dialogue taken from ScreenController labels between a start index
 * and an end index. In mode 0 with an actor, it is a speech bubble above that actor, paging two
 * lines at a time on a timer. In mode 0 without an actor, it is a panel that slides in from the
 * top with a portrait, a speaker label and four-line pages. Mode 1 is full-screen text revealed
 * line by line. show must be called first, then update and draw each frame. A panel may own a
 * subDialog drawn beneath it; the two pass the turn between them through idle and highestIndex,
 * and they share the static widgets and scroll state.
 */
package com.solsatra.android.GloftMC4M;

final class DialogPanel
{

    /**
     * Usable width is 730 or 470, minus 10 without a portrait or 55 with one. When scrolling is
     * false and the shared reveal is unfinished, lines before lineIndex are drawn whole and the
     * current line shows through a clip that is scrollX wide and one line tall. Otherwise maxLines
     * lines from textOffset are drawn at once. drawPanel always passes scrolling as true, so only
     * mode 1 reveals line by line.
     */
    private void drawText(int startX, int startY, boolean scrolling, int maxLines, boolean fullWidth)
    {
        int textWidth;
        if(fullWidth)
            textWidth = 730;
        else
            textWidth = 470;
        textRenderer.setPalette(0);
        if(portraitWidget.animation == -1)
        {
            textWidth -= 10;
        } else
        {
            textWidth -= 55;
        }
        wrappedLines = textRenderer.wrapText((new StringBuffer()).append(markupPrefix).append(getString()).toString(), textWidth, 0);
        // The current clip is saved here so it can be set again after the reveal clip.
        int savedClipX = GLLib.graphics.getClipX();
        int savedClipY = GLLib.graphics.getClipY();
        int savedClipW = GLLib.graphics.getClipWidth();
        int savedClipH = GLLib.graphics.getClipHeight();
        int scrollOffsetY = startY + lineIndex * (textRenderer.getLineHeight() + textRenderer.getLineSpacing());
        if(!scrolling && !scrollDone)
        {
            // earlier lines are drawn in full, the current one is revealed through a growing clip
            if(lineIndex > 0)
                textRenderer.drawWrappedText(GLLib.graphics, (new StringBuffer()).append(markupPrefix).append(getString()).toString(), wrappedLines, startX, startY, textOffset, lineIndex, 20);
            GLLib.setClip(startX - 2, scrollOffsetY, scrollX, scrollMax);
            textRenderer.drawWrappedText(GLLib.graphics, (new StringBuffer()).append(markupPrefix).append(getString()).toString(), wrappedLines, startX, scrollOffsetY, textOffset + lineIndex, 1, 20);
            int scrollBarX = (startX + scrollX) - scrollBarWidth;
            if(scrollBarX > startX)
                GLLib.setClip(scrollBarX, scrollOffsetY, scrollBarWidth, scrollMax);
            GLLib.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        } else
        {
            textRenderer.drawWrappedText(GLLib.graphics, (new StringBuffer()).append(markupPrefix).append(getString()).toString(), wrappedLines, startX, startY, textOffset, maxLines, 20);
        }
    }

    /**
     * Returns true at the first space found. The loop reads currentText, which is also the only
     * string drawPanel passes in, so text only sets the loop bound.
     */
    private boolean containsSpace(String text)
    {
        boolean existsSpace = false;
        for(int i = 0; i < text.length(); i++)
            if(currentText.charAt(i) != ' ');
            else
            {
                existsSpace = true;
                break;
            }

        return existsSpace;
    }

    /**
     * Widens the reveal clip by 40 px per call and starts the next line once it exceeds 405; from
     * 0 that takes eleven calls (440 > 405). When lineIndex passes maxLines - 1, the reveal is
     * marked done and the shared scroll state is reset. After that, calls do nothing until
     * scrollDone is cleared again.
     */
    private void advanceScroll(int maxLines)
    {
        if(!scrollDone && (scrollX += 40) > 405)
        {
            lineIndex++;
            scrollX = 0;
            if(lineIndex > maxLines - 1)
            {
                scrollDone = true;
                resetScroll();
            }
        }
    }

    /**
     * Starts sliding this panel out with pendingClose set, so update reopens it at index instead
     * of freeing it; pendingClose stays set until resetPending clears it.
     */
    private void scheduleNext(int index)
    {
        opening = false;
        pendingClose = true;
        pendingIndex = index;
    }

    /**
     * Returns the trimmed label at currentIndex and, as a side effect, sets up the shared portrait
     * widget, creating it on first use. Because draw and update call this every frame, the
     * portrait always follows the current label. A plain label clears the portrait but leaves
     * currentText unchanged.
     */
    private String getString()
    {
        String rawText = ScreenController.getLabel(currentIndex);
        String cleanText;
        if(portraitWidget == null)
            portraitWidget = new DeviceConfig(ScreenController.sprites[5], 0, 0);
        if(rawText.startsWith("#"))
        {
            // "#<digit>" selects a portrait and a speaker label
            selectionCount = 0;
            // This is the character code, not a digit value: codes 48 to 55 are '0' to '7'. For
            // example, "#3Hi" gives portrait animation 5, speaker label 351 + 3 = 354 and text
            // "Hi".
            int portraitCode = rawText.charAt(1);
            if(portraitCode >= 48 && portraitCode <= 55)
            {
                portraitWidget.setAnimation(2 + portraitCode - 48, -1);
                rawText = rawText.substring(2);
                portraitCode = 351 + portraitCode;
                currentText = ScreenController.getLabel(portraitCode - 48);
            } else
            {
                portraitWidget.setAnimation(-1, -1);
                currentText = null;
            }
            cleanText = rawText.trim();
        } else
        {
            portraitWidget.setAnimation(-1, -1);
            cleanText = rawText.trim();
        }
        return cleanText;
    }

    private void resetScroll()
    {
        lineIndex = 0;
        scrollMax = textRenderer.getLineHeight() + textRenderer.getLineSpacing();
        scrollX = 0;
    }

    /**
     * True only when this panel is the subDialog of ScreenController.activeDialog; update uses
     * this to hand control back to that dialog.
     */
    private boolean isSubDialog()
    {
        return this == ScreenController.activeDialog.subDialog;
    }

    /**
     * With both flags cleared, the next updates slide the panel out and then free it, unless it is
     * the active dialog's subDialog.
     */
    private void resetPending()
    {
        opening = false;
        pendingClose = false;
    }

    /**
     * panelHeight offsets the header and portrait vertically, while the footer stays fixed. Body
     * text appears only when the panel is fully open, at y 43 - 37 = 6, showing four lines from
     * textOffset. It starts at x 220 with a portrait or x 165 without one.
     */
    private void drawPanel()
    {
        int availWidth;
        if(portraitWidget.animation == -1)
            availWidth = 460;
        else
            availWidth = 415;
        wrappedLines = textRenderer.wrapText((new StringBuffer()).append(markupPrefix).append(getString()).toString(), availWidth, 0);
        headerWidget.setPosition(400, panelHeight);
        portraitWidget.setPosition(135, 7 + panelHeight);
        footerWidget.setPosition(625, 97);
        headerWidget.paint();
        // A paused panel holds its portrait on frame 0.
        if(!idle)
            portraitWidget.setFrame(0);
        portraitWidget.paint();
        if(currentText != null)
        {
            textRenderer.updateStringSize(currentText);
            int textOffsetY = portraitWidget.screenY + 62;
            if(containsSpace(currentText))
            {
                // the speaker label is split into two lines at its first space
                String firstWord = "";
                String rest = "";
                for(int i = 0; i < currentText.length(); i++)
                {
                    // The space is appended before the check, so firstWord keeps it; for example,
                    // "Old Man" gives "Old " and "Man".
                    firstWord = (new StringBuffer()).append(firstWord).append(currentText.charAt(i)).toString();
                    if(currentText.charAt(i) != ' ')
                        continue;
                    i++;
                    for(; i < currentText.length(); i++)
                        rest = (new StringBuffer()).append(rest).append(currentText.charAt(i)).toString();

                    break;
                }

                textRenderer.setPalette(0);
                // The first word is drawn 25 px above the rest of the label.
                textRenderer.drawString(GLLib.graphics, firstWord, 65, textOffsetY - 25, 20);
                textRenderer.drawString(GLLib.graphics, rest, 65, textOffsetY, 20);
            } else
            {
                textRenderer.setPalette(0);
                textRenderer.drawString(GLLib.graphics, currentText, 65, textOffsetY, 20);
            }
        }
        if(panelHeight >= 37)
        {
            int textX = portraitWidget.animation != -1 ? 220 : 165;
            drawText(textX, 43 - panelHeight, true, 4, false);
            // The footer shows only when the panel waits for input (no hold time) and is not
            // paused.
            if(holdTime <= 0 && idle)
                footerWidget.paint();
            if(!idle)
            {
                // A paused panel is covered with translucent black across the top 800 by 76 px.
                GLLib.setArgbColor(0xa0000000);
                GLLib.fillAlphaRect(GLLib.graphics, 0, 0, 800, 76);
            }
        }
    }

    /**
     * Starts this panel on labels startIndex to endIndex. A non-positive duration means pages
     * advance on input instead of on a timer. With a target actor, the panel becomes a bubble with
     * a default hold of 30 ticks. Without one, it builds the three shared widgets afresh, which
     * replaces them for every other panel too. In that case the header's start and end frame are
     * set to the same frame at speed 0, and the active script is flagged as having an open dialog
     * when input is awaited.
     */
    final void show(Actor target, Sprite font, int startIndex, int endIndex, int duration, int style)
    {
        free();
        subDialog = null;
        bubbleActor = target;
        mode = style;
        textRenderer = font;
        highestIndex = startIndex;
        currentIndex = startIndex;
        maxIndex = endIndex;
        if(duration <= 0)
            holdTime = 0;
        else
            holdTime = duration;
        elapsedTicks = 0;
        textOffset = 0;
        bubbleOffset = 0;
        opening = true;
        // -97 is the hidden panel position. update slides the panel down 37 per call: -60, -23,
        // 14, then clamped to 37.
        panelHeight = -97;
        idle = true;
        if(bubbleActor != null)
        {
            bubbleLines = textRenderer.wrapText(getString(), 210, 0);
            if(holdTime == 0)
                holdTime = 30;
            // The bubble starts at width 0; draw grows it.
            panelHeight = 0;
        } else
        {
            scrollDone = false;
            resetScroll();
            selectionCount = 0;
            pendingClose = false;
            headerWidget = null;
            headerWidget = new DeviceConfig(ScreenController.sprites[5], 0, 0);
            headerWidget.setAnimation(0, -1);
            int headerSeq = headerWidget.animPlayer.frameIndex(0, 0);
            headerWidget.animPlayer.setStartFrame(headerSeq);
            headerWidget.animPlayer.setEndFrame(headerSeq);
            headerWidget.animPlayer.setOffset(0, 0);
            headerWidget.animPlayer.setSpeed(0, 0);
            footerWidget = null;
            footerWidget = new DeviceConfig(ScreenController.sprites[5], 0, 0);
            footerWidget.setAnimation(1, -1);
            portraitWidget = null;
            portraitWidget = new DeviceConfig(ScreenController.sprites[5], 0, 0);
            portraitWidget.setAnimation(2, -1);
            wrappedLines = textRenderer.wrapText(getString(), 405, 0);
            idle = true;
            if(holdTime == 0 && ScreenController.activeScript != null)
                ScreenController.activeScript.dialogOpen = true;
        }
        active = true;
    }

    /**
     * Releases references and deactivates this panel; the subDialog and static widgets are left as
     * they are.
     */
    final void free()
    {
        bubbleActor = null;
        textRenderer = null;
        bubbleLines = null;
        wrappedLines = null;
        active = false;
    }

    /**
     * True when no positive hold time is set, meaning update waits for input instead of a timer.
     */
    final boolean isHoldFinished()
    {
        return holdTime <= 0;
    }

    /**
     * The subDialog is drawn first so this panel paints over it; nothing is drawn while inactive.
     */
    final void draw()
    {
        if(active)
        {
            if(subDialog != null)
                subDialog.draw();
            switch(mode)
            {
            case 0: // '\0'
                if(bubbleActor != null)
                {
                    // speech bubble above the actor, with a tail pointing at it
                    int boxLeft = bubbleActor.x - 115;
                    int tailX = bubbleActor.x;
                    // Shifted right by 60 when the actor is the active scene of type 311, and by
                    // 60 more once that scene's state reaches 6.
                    if(bubbleActor == ScreenController.focusActor && ScreenController.focusActor != null && ScreenController.focusActor.kind == 311)
                    {
                        boxLeft += DIALOG_OFFSET_X;
                        tailX += DIALOG_OFFSET_X;
                        if(ScreenController.focusActor.state >= 6)
                        {
                            boxLeft += DIALOG_OFFSET_X;
                            tailX += DIALOG_OFFSET_X;
                        }
                    }
                    // The left edge is kept in 0..570 so the 230 px box fits the 800 px width.
                    if(boxLeft < 0)
                        boxLeft = 0;
                    else
                    if(boxLeft + 230 > 800)
                        boxLeft = 570;
                    bubbleActor.setFlags(2);
                    int boxTop = bubbleActor.toViewY(bubbleActor.bounds[1], true) - 87;
                    // The top is kept in 0..405 so the 75 px box fits the 480 px height.
                    if(boxTop + 75 > SCREEN_H)
                        boxTop = 405;
                    else
                    if(boxTop < 0)
                        boxTop = 0;
                    // Opening grows the width by 140 per frame up to 230 (0, 140, 230). The height
                    // scales as width * 75 / 230 and the box stays centred; for example, width 140
                    // gives height 45 at x offset 45. Text and tail wait until the bubble is fully
                    // open.
                    if(opening && panelHeight < 230)
                    {
                        panelHeight += 140;
                        if(panelHeight >= 230)
                            panelHeight = 230;
                        GLLib.setColor(-1);
                        int boxBottom = panelHeight * 75 / 230;
                        GLLib.fillRoundRect((230 - panelHeight >> 1) + boxLeft, boxTop + 75 - boxBottom, panelHeight, boxBottom, 20, 15);
                        GLLib.setColor(0);
                        GLLib.drawRoundRect((230 - panelHeight >> 1) + boxLeft, boxTop + 75 - boxBottom, panelHeight, boxBottom, 20, 15);
                        break;
                    }
                    // Closing shrinks the width by 140 (230, 90, then below 0), drawing the
                    // smaller box, and frees the panel once it reaches 0.
                    if(!opening)
                    {
                        if(panelHeight > 0)
                        {
                            panelHeight -= 140;
                            if(panelHeight < 0)
                            {
                                panelHeight = 0;
                                free();
                                break;
                            }
                            GLLib.setColor(-1);
                            int boxBottom = panelHeight * 75 / 230;
                            GLLib.fillRoundRect((230 - panelHeight >> 1) + boxLeft, boxTop + 75 - boxBottom, panelHeight, boxBottom, 20, 15);
                            GLLib.setColor(0);
                            GLLib.drawRoundRect((230 - panelHeight >> 1) + boxLeft, boxTop + 75 - boxBottom, panelHeight, boxBottom, 20, 15);
                            break;
                        }
                        free();
                        break;
                    }
                    GLLib.setColor(-1);
                    GLLib.fillRoundRect(boxLeft, boxTop, 230, 75, 20, 15);
                    GLLib.setColor(0);
                    GLLib.drawRoundRect(boxLeft, boxTop, 230, 75, 20, 15);
                    // The tail is a 12 px wide triangle from the bottom edge at the box centre to
                    // the actor's x. Only its two slanted sides are outlined, so it joins the box
                    // without a line across.
                    int tailLeft = boxLeft + 115;
                    int tailTop = boxTop + 75 - 1;
                    GLLib.setColor(-1);
                    GLLib.fillTriangle(tailLeft, tailTop, tailLeft + 12, tailTop, tailX, tailTop + 12);
                    GLLib.setColor(0);
                    GLLib.drawLine(tailLeft, tailTop, tailX, tailTop + 12);
                    GLLib.drawLine(tailLeft + 12, tailTop, tailX, tailTop + 12);
                    textRenderer.setPalette(1);
                    bubbleLines = textRenderer.wrapText((new StringBuffer()).append(markupPrefix).append(getString()).toString(), 210, 0);
                    // Two wrapped lines starting at bubbleOffset, centred in the box.
                    textRenderer.drawWrappedText(GLLib.graphics, (new StringBuffer()).append(markupPrefix).append(getString()).toString(), bubbleLines, boxLeft + 115, boxTop + 37, bubbleOffset, 2, 3);
                    break;
                }
                // Without an actor, mode 0 uses the sliding panel.
                drawPanel();
                break;

            case 1: // '\001'
                if(!ScreenController.isChannelActive(0) || DeviceConfig.getState(0) != 2)
                    ScreenController.playMusic(2, false);
                wrappedLines = textRenderer.wrapText((new StringBuffer()).append(markupPrefix).append(getString()).toString(), 740, 0);
                // idle is passed as !scrolling, so an active mode 1 panel reveals its text line by
                // line.
                drawText(30, 20, !idle, 20, true);
                // Label 40 blinks, because bit 512 of the millisecond clock flips every 512 ms.
                if((System.currentTimeMillis() & 512L) != 0L)
                {
                    textRenderer.setPalette(0);
                    textRenderer.drawString(GLLib.graphics, ScreenController.getLabel(40), 400, SCREEN_H - 30, 3);
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * The subDialog is updated first. A paused panel with no pending close resumes when its
     * subDialog is also paused; otherwise it is skipped while opening.
     */
    final void update()
    {
        if(active)
        {
            if(subDialog != null)
                subDialog.update();
            if(!idle && !pendingClose)
            {
                if(subDialog != null && !subDialog.idle)
                    idle = true;
                else
                if(opening)
                    return;
            }
            switch(mode)
            {
            case 0: // '\0'
                if(bubbleActor != null)
                {
                    // Bubble: the hold timer does not count while the grow or shrink animation
                    // runs.
                    if(opening && panelHeight < 230 || !opening && panelHeight > 0)
                        break;
                    // elapsedTicks is clamped at holdTime, so the check below fires once per page;
                    // with holdTime 30, each two-line page stays for 30 updates.
                    elapsedTicks++;
                    if(elapsedTicks > holdTime)
                        elapsedTicks = holdTime;
                    if(elapsedTicks == holdTime)
                    {
                        bubbleLines = textRenderer.wrapText(getString(), 210, 0);
                        // Shows the next two lines if any remain, then the next label up to
                        // maxIndex. After the last label, opening is set to false so draw shrinks
                        // and frees the bubble.
                        if(bubbleOffset + 2 < bubbleLines[0])
                        {
                            bubbleOffset += 2;
                            elapsedTicks = 0;
                            break;
                        }
                        if(currentIndex < maxIndex)
                        {
                            currentIndex++;
                            bubbleOffset = 0;
                            elapsedTicks = 0;
                            bubbleLines = textRenderer.wrapText(getString(), 210, 0);
                            break;
                        }
                        opening = false;
                    }
                    break;
                }
                headerWidget.update(GLLib.frameTime);
                portraitWidget.update(GLLib.frameTime);
                footerWidget.update(GLLib.frameTime);
                if(opening && panelHeight < 37)
                {
                    panelHeight += 37;
                    if(panelHeight >= 37)
                        panelHeight = 37;
                    break;
                }
                if(!opening)
                {
                    // Slides up 37 per call until at or above -97. A pending close then reopens at
                    // pendingIndex from panelHeight 0. Otherwise the panel is freed, unless it is
                    // the active dialog's subDialog, and the script's dialogOpen is cleared if the
                    // panel waited for input.
                    if(panelHeight > -97)
                    {
                        panelHeight -= 37;
                        break;
                    }
                    if(pendingClose)
                    {
                        panelHeight = 0;
                        opening = true;
                        currentIndex = pendingIndex;
                        textOffset = 0;
                        elapsedTicks = 0;
                        break;
                    }
                    if(!isSubDialog())
                    {
                        free();
                        if(subDialog != null)
                            subDialog.free();
                        subDialog = null;
                        if(holdTime == 0 && ScreenController.activeScript != null)
                            ScreenController.activeScript.dialogOpen = false;
                    }
                    break;
                }
                elapsedTicks++;
                if(elapsedTicks > holdTime)
                    elapsedTicks = holdTime;
                advanceScroll(4);
                // A page turns when the hold time has run out, or, with no hold time, when
                // ScreenController reports primary flag 0x4020; the input case also plays sound
                // 35.
                if(holdTime > 0 && elapsedTicks == holdTime || holdTime <= 0 && ScreenController.isPrimaryFlagSet(0x4020))
                {
                    if(holdTime <= 0)
                        ScreenController.playSound(35);
                    int availWidth;
                    if(portraitWidget.animation == -1)
                        availWidth = 460;
                    else
                        availWidth = 415;
                    wrappedLines = textRenderer.wrapText((new StringBuffer()).append(markupPrefix).append(getString()).toString(), availWidth, 0);
                    // The text is rewrapped and the reveal restarted for the new page.
                    scrollDone = false;
                    resetScroll();
                    // Pages are four lines long: with 10 lines, textOffset goes 0, 4, 8, and then
                    // the label changes.
                    if(textOffset + 4 < wrappedLines[0])
                    {
                        textOffset += 4;
                        elapsedTicks = 0;
                        break;
                    }
                    // highestIndex is the furthest label reached. It is raised to at least
                    // currentIndex and then moved one past it, and the label there decides which
                    // panel speaks next.
                    if(currentIndex < maxIndex && highestIndex < maxIndex)
                    {
                        if(highestIndex < currentIndex)
                            highestIndex = currentIndex;
                        highestIndex++;
                        // As the active dialog's subDialog, this panel pauses and the active
                        // dialog resumes. If the second character of the new label differs from
                        // that of the active dialog's current string, the active dialog slides out
                        // and reopens at the new label; otherwise its text switches in place.
                        if(isSubDialog())
                        {
                            if(ScreenController.getLabel(highestIndex).startsWith("#") && ScreenController.getLabel(highestIndex).charAt(0) != '#')
                            {
                                currentIndex++;
                                textOffset = 0;
                                elapsedTicks = 0;
                                wrappedLines = textRenderer.wrapText(getString(), 405, 0);
                                break;
                            }
                            idle = false;
                            ScreenController.activeDialog.idle = true;
                            if(ScreenController.getLabel(highestIndex).charAt(1) != ScreenController.activeDialog.getString().charAt(1))
                            {
                                ScreenController.activeDialog.scheduleNext(highestIndex);
                                break;
                            }
                            ScreenController.activeDialog.currentIndex = highestIndex;
                            break;
                        }
                        // As the owning panel, a "#" label resumes this panel and pauses its
                        // subDialog. If that label's second character differs from the previous
                        // label's, the panel slides out and reopens at it; otherwise the text
                        // simply moves to the next label.
                        if(ScreenController.getLabel(highestIndex).startsWith("#"))
                        {
                            if(ScreenController.getLabel(highestIndex).charAt(0) != '#')
                            {
                                if(subDialog == null)
                                {
                                    subDialog = new DialogPanel();
                                    subDialog.show(null, textRenderer, highestIndex, maxIndex, holdTime, 0);
                                } else
                                {
                                    subDialog.idle = true;
                                    if(ScreenController.getLabel(highestIndex).charAt(1) != ScreenController.getLabel(highestIndex - 1).charAt(1))
                                    {
                                        subDialog.scheduleNext(highestIndex);
                                        idle = false;
                                        break;
                                    }
                                    subDialog.currentIndex = highestIndex;
                                }
                                idle = false;
                                break;
                            }
                            if(subDialog != null)
                            {
                                idle = true;
                                subDialog.idle = false;
                            }
                            if(ScreenController.getLabel(highestIndex).charAt(1) != ScreenController.getLabel(highestIndex - 1).charAt(1))
                            {
                                idle = true;
                                scheduleNext(highestIndex);
                                break;
                            }
                        }
                        currentIndex++;
                        textOffset = 0;
                        elapsedTicks = 0;
                        wrappedLines = textRenderer.wrapText(getString(), 405, 0);
                        break;
                    }
                    // No labels are left, so the pending flags are cleared here and on the paired
                    // panel, and both slide out on their next updates.
                    if(isSubDialog())
                    {
                        resetPending();
                        ScreenController.activeDialog.resetPending();
                    } else
                    {
                        resetPending();
                        if(subDialog != null)
                            subDialog.resetPending();
                    }
                }
                break;

            case 1: // '\001'
                elapsedTicks++;
                if(elapsedTicks > holdTime)
                    elapsedTicks = holdTime;
                // In mode 1, the reveal runs over up to 20 lines.
                advanceScroll(20);
                wrappedLines = textRenderer.wrapText((new StringBuffer()).append(markupPrefix).append(getString()).toString(), 740, 0);
                // A press while lineIndex is below the line count jumps lineIndex to that count,
                // so every line shows at once. A press once it has reached the count ends the
                // dialog by clearing activeDialog and the script's dialogOpen flag. Sound 36 plays
                // on each press.
                if(ScreenController.isPrimaryFlagSet(0x4020))
                {
                    ScreenController.playSound(36);
                    if(lineIndex < wrappedLines[0])
                    {
                        scrollDone = false;
                        resetScroll();
                        lineIndex = wrappedLines[0];
                        break;
                    }
                    scrollDone = false;
                    resetScroll();
                    ScreenController.activeDialog = null;
                    ScreenController.activeScript.dialogOpen = false;
                }
                break;

            default:
                break;
            }
        }
    }

	/**
	 * Screen height, used to keep the bubble on screen and to place the mode 1 prompt.
	 */
	private static final int SCREEN_H = 480;

    private static final int DIALOG_OFFSET_X = 60;
    
    /**
     * false marks a paused panel: it is dimmed, its portrait is held, it has no footer, and update
     * skips it while opening.
     */
    private boolean idle;
    /**
     * Set by scheduleNext so that, once hidden, the panel reopens at pendingIndex instead of being
     * freed.
     */
    private boolean pendingClose;
    private int pendingIndex;
    /**
     * Second panel, drawn beneath this one and updated before it.
     */
    private DialogPanel subDialog;
    boolean active;
    /**
     * 0 selects the bubble or the panel and 1 selects full-screen text; other values draw and
     * update nothing.
     */
    private int mode;
    private boolean opening;
    private int highestIndex;
    private int currentIndex;
    private int maxIndex;
    /**
     * Wrap results; element 0 serves as the line count when paging.
     */
    private short wrappedLines[];
    private short bubbleLines[];
    private Sprite textRenderer;
    private String currentText;
    /**
     * The actor the bubble points at; null selects the sliding panel.
     */
    private Actor bubbleActor;
    /**
     * Bubble width 0..230 in bubble mode, and vertical offset -97..37 in panel mode.
     */
    private int panelHeight;
    /**
     * Ticks a page stays before advancing; 0 means advance on input.
     */
    private int holdTime;
    private int elapsedTicks;
    private int selectionCount;
    /**
     * First line shown in the bubble, advanced by 2; textOffset plays the same role for the panel
     * and is advanced by 4.
     */
    private int bubbleOffset;
    private int textOffset;
    /**
     * Prepended to the label text before drawing; set once in the constructor.
     */
    private String markupPrefix;
    /**
     * Static, so a panel-mode show replaces these for every panel.
     */
    static DeviceConfig headerWidget;
    static DeviceConfig footerWidget;
    static DeviceConfig portraitWidget;
    /**
     * Reveal state shared by all panels: clip width, one-line clip height, whether the reveal is
     * finished, and the line being revealed. scrollDone starts true, so text is drawn whole until
     * it is cleared.
     */
    private static int scrollX;
    private static int scrollMax;
    private static int scrollBarWidth = 80;
    private static boolean scrollDone = true;
    private static int lineIndex = 0;

    DialogPanel()
    {
        idle = true;
        pendingClose = false;
        markupPrefix = "\\5";
    }
}
