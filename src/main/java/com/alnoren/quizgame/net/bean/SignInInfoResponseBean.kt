/*
 * Holds the sign-in reply; data may be null, so readers must check it before use.
 */
package com.alnoren.quizgame.net.bean

class SignInInfoResponseBean(val data: SignInInfoData?) {

    /**
     * The seven days' coins, which of them are signed, and today's index.
     */
    class SignInInfoData(val coins: List<Int>, val signed: List<Boolean>, val today: Int)
}
