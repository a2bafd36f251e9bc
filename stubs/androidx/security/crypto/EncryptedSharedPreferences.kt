// Stand-in for androidx.security:security-crypto (Google's Maven only; not served here).
// No Android Keystore exists on this host, so nothing is encrypted: create() hands back the plain
// SharedPreferences file of the given name. Only what TrialManager calls.
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences

class MasterKey private constructor(val keyScheme: KeyScheme) {
    enum class KeyScheme { AES256_GCM }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var scheme = KeyScheme.AES256_GCM
        fun setKeyScheme(keyScheme: KeyScheme): Builder = apply { scheme = keyScheme }
        fun build(): MasterKey = MasterKey(scheme)
    }
}

object EncryptedSharedPreferences {
    enum class PrefKeyEncryptionScheme { AES256_SIV }
    enum class PrefValueEncryptionScheme { AES256_GCM }

    @Suppress("UNUSED_PARAMETER")
    fun create(
        context: Context,
        fileName: String,
        masterKey: MasterKey,
        prefKeyEncryptionScheme: PrefKeyEncryptionScheme,
        prefValueEncryptionScheme: PrefValueEncryptionScheme
    ): SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
}
