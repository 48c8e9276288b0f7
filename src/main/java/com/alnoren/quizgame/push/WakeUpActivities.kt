/*
 * Five activities share one behaviour: each forwards to MainActivity with entrance 5 and closes
 * itself, and they differ only by class.
 */
package com.alnoren.quizgame.push

import android.app.Activity
import android.os.Bundle
import com.alnoren.quizgame.MainActivity

/**
 * A wake-up activity has no screen: it opens MainActivity as entrance 5 and finishes.
 */
abstract class WakeUpActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainActivity.start(this, 5)
        // Finishing right after the start leaves nothing of this activity on the back stack.
        finish()
    }
}

class WakeUpFirstActivity : WakeUpActivity()

class WakeUpSecondActivity : WakeUpActivity()

class WakeUpThirdActivity : WakeUpActivity()

class WakeUpFourthActivity : WakeUpActivity()

class WakeUpFifthActivity : WakeUpActivity()
