package com.solsatra.glads;

/**
 * Loads the offline ads again when the game resumes.
 */
final class ResumeReloadThread extends LanguageReloadThread {
}
