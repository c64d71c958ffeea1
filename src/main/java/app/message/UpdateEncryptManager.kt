/*
 * Keeps, per group server id, messages that arrived still marked "encrypt". It brings the group's
 * master key up to date before CryptoHelper decrypts and saves them. Messages enter through
 * addPendingMessage or queueEncryptedMessage, and updateKeyOldGroup then asks for the thread
 * config. When the thread still needs a master key update, it sends a signed request whose success
 * callback runs reencryptPendingMessages on the executor; otherwise it decrypts at once.
 * pendingThreads stops two key requests for one thread from running together. pendingMessages is
 * shared with any thread calling in, so its per-thread sets are changed under the pendingMessages
 * lock.
 */
package app.message

import android.text.TextUtils
import app.chat.room.SecurityUtils
import app.helper.AppConstants
import app.helper.CryptoHelper
import app.helper.DomainConfig
import app.util3.Base64Codec
import app.util3.LogHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalrolix.mocha.app.ApplicationController
import com.jalrolix.mocha.database.model.ChatMessage2
import com.jalrolix.mocha.database.model.ThreadModel
import http.HttpRequest
import http.ResponseCallback
import org.json.JSONObject
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

class UpdateEncryptManager private constructor(private val application: ApplicationController) {

    interface UpdateCallback {
    }

    /**
     * Server ids with a key update in flight: added in updateKeyOldGroup and removed on each
     * outcome path there and in the request callback.
     */
    private val pendingThreads: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * Server id to a synchronized set of messages waiting for a usable key; an entry is dropped
     * once its set is empty or its thread can't be found.
     */
    private val pendingMessages: MutableMap<String, MutableSet<ChatMessage2>> = ConcurrentHashMap()

    /**
     * Starts from the stored preference, so a request made by markMasterUpdateNeeded outlives a
     * restart.
     */
    private var needMasterUpdate: Boolean = application.preferences.getBoolean(PREF_NEED_MASTER_UPDATE, false)

    /**
     * Signs and posts the thread's current key. On code 200 or 208 it clears the update flag,
     * saves the thread and decrypts the queue.
     */
    private fun sendMasterKeyUpdate(thread: ThreadModel, callback: UpdateCallback? = null) {
        val timestamp = System.currentTimeMillis().toString()
        val baseUrl = DomainConfig.getInstance(application).getFileDomainV1()
        val account = application.reengAccountBusiness.currentAccount
        val keyTime = thread.keyGeneratedTime
        // A key that fails to decode does not abort the request; the fallback value is signed and
        // sent instead.
        val groupKey = try {
            Base64Codec.decodeBase64(thread.groupMasterKey)
        } catch (e: Exception) {
            ""
        }

        // The signed text joins the same values that are sent as form fields, plus the token and
        // timestamp, in this fixed order, keyed with the account token.
        val signature = SecurityUtils.computeSignature(
            application,
            account.msisdn + thread.serverId + keyTime + groupKey + account.token + timestamp,
            account.token
        )

        HttpRequest.post("$baseUrl/ReengBackendBiz/masterKey/update")
            .addFormField("msisdn", account.msisdn)
            .addFormField("roomId", thread.serverId)
            .addFormField("keytime", keyTime)
            .addFormField("gkey", groupKey)
            .addFormField("clientType", "Android")
            .addFormField("revision", AppConstants.REVISION)
            .addFormField("timestamp", timestamp)
            .addFormField("security", signature)
            .setCallback(object : ResponseCallback() {
                // Freeing the id lets a later updateKeyOldGroup retry; the queued messages are
                // left in place.
                override fun onError(error: String?) {
                    super.onError(error)
                    pendingThreads.remove(thread.serverId)
                }

                override fun onSuccess(response: String?) {
                    pendingThreads.remove(thread.serverId)
                    // A null or empty decrypted body changes nothing else, but the id has already
                    // been freed above.
                    val decrypted = SecurityUtils.decryptResponse(response, application.reengAccountBusiness.secretKey)
                    if (decrypted?.isNotEmpty() == true) {
                        val json = JSONObject(decrypted)
                        val code = json.optInt("code", -1)
                        // Any other code, or a missing one (read as -1), leaves
                        // isNeedUpdateMasterKey set, so a later call sends the request again.
                        if (code == 200 || code == 208) {
                            thread.isNeedUpdateMasterKey = false

                            if (code == 208) {
                                val keyTime = json.optString("keytime")
                                // On 208 the server's key replaces the local one; it is
                                // Base64-encoded because groupMasterKey is kept encoded and
                                // decoded before sending.
                                val groupKey = Base64Codec.encodeBase64(json.optString("gkey"))
                                thread.saveKeyInfo(keyTime, groupKey)
                            }

                            persistThreadOf(thread)
                            application.executorService.execute { reencryptPendingMessages(thread) }
                        }
                    }
                }
            })
            .execute()
    }

    /**
     * Only messages flagged "encrypt" and not already marked undecryptable are queued; unlike
     * queueEncryptedMessage, no key update is started here.
     */
    fun addPendingMessage(message: ChatMessage2, threadMessage: ThreadModel) {
        if (message.quoteText == "encrypt" && !message.isCannotDecrypt) {
            queue(threadMessage.serverId, message)
        }
    }

    /** The thread's set, made on first use, takes the message; one at a time, so that two arriving at once are both kept. */
    private fun queue(serverId: String, message: ChatMessage2) = synchronized(pendingMessages) {
        pendingMessages.getOrPut(serverId) { Collections.synchronizedSet(HashSet<ChatMessage2>()) }.add(message)
    }

    fun processPendingThreads() {
        // Removing entries while looping is allowed because ConcurrentHashMap's iterator tolerates
        // concurrent changes.
        for ((threadId, _) in pendingMessages) {
            val thread = application.messageManager.findGroupThreadByServerId(threadId)
            if (thread != null) {
                updateKeyOldGroup(thread, true)
            } else {
                pendingMessages.remove(threadId)
            }
        }
    }

    /**
     * Returns -1 for an empty id, one with fewer than two parts, or a non-numeric second part. For
     * example "g_1700000000000" gives 1700000000000, while "g_" splits to just ["g"] and gives -1.
     */
    fun getGroupCreatedTime(serverId: String?): Long {
        if (TextUtils.isEmpty(serverId)) return -1L
        // The creation time is the second "_"-separated part of the server id
        val parts = Regex("_").split(serverId!!, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (parts.size < 2) return -1L

        return try {
            parts[1].toLong()
        } catch (e: NumberFormatException) {
            LogHelper.logInfo(TAG, "getGroupCreatedTime parse error: $serverId")
            -1L
        }
    }

    fun updateKeyOldGroup(thread: ThreadModel, forceUpdate: Boolean) {
        // Proceeds only if the group needs an upgrade, the caller forces it, or messages are
        // already queued for this thread.
        if (!needsKeyUpdate(thread) && !forceUpdate && pendingMessages[thread.serverId] == null) return

        if (pendingThreads.contains(thread.serverId)) {
            LogHelper.logDebug(TAG, "skip updateKeyOldGroup: dang co request chay cho ${thread.serverId}")
            return
        }
        pendingThreads.add(thread.serverId)

        // If the config is null or not 200, the id is removed from pendingThreads so a later call
        // can retry this thread.
        val config = application.messageManager.requestThreadConfig(thread)
        if (config != null && config.status == 200) {
            // When a master key update is needed, the request callback frees the id; otherwise it
            // is freed here, and the queue is decrypted only when key, key time and
            // config.isEnabled all allow it.
            if (thread.isNeedUpdateMasterKey) {
                sendMasterKeyUpdate(thread)
            } else {
                pendingThreads.remove(thread.serverId)
                if (thread.groupMasterKey != null && thread.keyGeneratedTime != null) {
                    if (config.isEnabled) {
                        reencryptPendingMessages(thread)
                    }
                }
            }
        } else {
            pendingThreads.remove(thread.serverId)
        }
    }

    /**
     * A single listener; setting another replaces it, and null stops notifications.
     */
    private var listener: EncryptedMessagesListener? = null

    fun setListener(listener: EncryptedMessagesListener?) {
        this.listener = listener
    }

    /**
     * A positive remote config value wins. Zero, a negative value or any exception falls back to
     * the built-in default.
     */
    fun getEncryptApplyTime(): Long {
        try {
            val config = FirebaseRemoteConfig.getInstance()
            val remoteTime = config.getLong(KEY_ENCRYPT_APPLY_TIME)
            if (remoteTime > 0) return remoteTime
        } catch (e: Exception) {
            LogHelper.logError(TAG, "getUpcodeTime remote config error", e)
        }
        return DEFAULT_ENCRYPT_APPLY_TIME
    }

    /**
     * True only for threadType 1 whose id yields a positive creation time earlier than the apply
     * time; e.g. created 1000 with apply time 2000 gives true.
     */
    fun isGroupNeedUpgrade(thread: ThreadModel?): Boolean {
        if (thread == null) return false
        if (thread.threadType != 1) return false

        val createdTime = getGroupCreatedTime(thread.serverId)
        if (createdTime <= 0) return false

        return createdTime < getEncryptApplyTime()
    }

    /**
     * Queues without the quoteText check that addPendingMessage makes, but
     * reencryptPendingMessages handles only messages whose quoteText is "encrypt", so others stay
     * queued.
     */
    fun queueEncryptedMessage(thread: ThreadModel?, message: ChatMessage2?) {
        if (thread == null || message == null || TextUtils.isEmpty(thread.serverId) || TextUtils.isEmpty(message.contentText)) return
        queue(thread.serverId, message)
        updateKeyOldGroup(thread, true)
    }

    /**
     * The flag is set in memory at once, and apply writes the preference asynchronously.
     */
    fun markMasterUpdateNeeded() {
        needMasterUpdate = true
        application.preferences.edit().putBoolean(PREF_NEED_MASTER_UPDATE, true).apply()
    }

    fun needsKeyUpdate(thread: ThreadModel): Boolean {
        return isGroupNeedUpgrade(thread) && thread.isNeedUpdateMasterKey
    }

    companion object {
        private val TAG: String = UpdateEncryptManager::class.java.simpleName
        private const val PREF_NEED_MASTER_UPDATE: String = "need_update_master_by_version"
        private const val KEY_ENCRYPT_APPLY_TIME: String = "new_encrypt_apply_time"
        private const val DEFAULT_ENCRYPT_APPLY_TIME: Long = 1780938000000L

        @Volatile
        private var INSTANCE: UpdateEncryptManager? = null

        /**
         * Double-checked locking on the class with a volatile field. Only the first call's app
         * builds the instance; later calls ignore their argument.
         */
        fun getInstance(app: ApplicationController): UpdateEncryptManager? {
            if (INSTANCE == null) {
                synchronized(UpdateEncryptManager::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = UpdateEncryptManager(app)
                    }
                }
            }
            return INSTANCE
        }
    }

    /**
     * Runs on the caller's thread or the executor, and the listener is called on that same thread.
     */
    fun reencryptPendingMessages(thread: ThreadModel?) {
        if (thread == null) return
        if (TextUtils.isEmpty(thread.serverId)) return

        val messages = pendingMessages[thread.serverId]
        if (messages.isNullOrEmpty()) {
            pendingMessages.remove(thread.serverId)
            return
        }

        val groupMasterKey = thread.groupMasterKey
        val keyGeneratedTime = thread.keyGeneratedTime
        // Without a key or key time it returns while leaving the queue intact for a later attempt.
        if (TextUtils.isEmpty(groupMasterKey) || keyGeneratedTime.isNullOrEmpty()) {
            return
        }

        val encryptedList = mutableListOf<ChatMessage2>()
        // Iterates over a copy so that messages can be removed from the live set inside the loop.
        for (message in ArrayList(messages)) {
            if (message == null) continue
            if ("encrypt" != message.quoteText) continue

            val encryptedContent = CryptoHelper.getInstance(application).decrypt(thread, message.text)
            if (!TextUtils.isEmpty(encryptedContent)) {
                message.text = encryptedContent
                message.quoteText = ""
                encryptedList.add(message)
            } else {
                // The undecryptable mark keeps addPendingMessage from queueing this message again.
                message.isCannotDecrypt = true
            }

            messages.remove(message)
            persistMessage(message)
        }

        // Holding the same lock as queue means a message added concurrently either lands before
        // this check and keeps the set, or after removal and gets a fresh set.
        synchronized(pendingMessages) {
            if (messages.isEmpty()) pendingMessages.remove(thread.serverId)
        }

        if (encryptedList.isNotEmpty()) {
            // The listener receives only the messages decrypted in this pass, not those marked
            // undecryptable.
            listener?.onEncryptedMessages(thread, encryptedList)
        }
    }

    /**
     * Both persist helpers post to the executor; doPersist* log and swallow any exception, so the
     * caller never sees save failures.
     */
    private fun persistMessage(message: ChatMessage2) {
        application.executorService.execute { doPersistMessage(message) }
    }

    private fun persistThreadOf(thread: ThreadModel) {
        application.executorService.execute { doPersistThread(thread) }
    }

    private fun doPersistMessage(message: ChatMessage2) {
        try {
            application.messageManager?.saveMessage(message)
        } catch (e: Exception) {
            LogHelper.logError(TAG, "persistMessage error", e)
        }
    }

    private fun doPersistThread(thread: ThreadModel) {
        try {
            application.messageManager?.saveThreadInBackground(thread)
        } catch (e: Exception) {
            LogHelper.logError(TAG, "persistThread error", e)
        }
    }

    interface EncryptedMessagesListener {
        fun onEncryptedMessages(thread: ThreadModel, messages: List<ChatMessage2>)
    }

}
