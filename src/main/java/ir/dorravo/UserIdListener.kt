/*
 * Declares one callback that receives a user id string.
 */
package ir.dorravo

interface UserIdListener {

    fun onUserIdReceived(userId: String)

}
