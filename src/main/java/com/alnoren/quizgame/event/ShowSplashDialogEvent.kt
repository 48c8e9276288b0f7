package com.alnoren.quizgame.event

/**
 * Posted on EventBus to show the splash dialog.
 */
class ShowSplashDialogEvent
