/*
 * Verifies purchase signatures against an RSA public key. The key's Base64 text is built from
 * reversed string pieces, then decoded lazily into an X.509 key on first use; if that fails, the
 * error is logged and thrown as IllegalStateException.
 */
package io.renbefen.dbandroid.iab

import android.util.Base64
import io.renbefen.dbandroid.DnBUtils
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object Security {
    private fun blocks(): String = "IEi/aBuVaTzVYdZta0Q/tAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM".reversed() + "5GRQDrg0iIRTu2J+p1ARtEXGouN8lIE2Mrx8SbmkgcGuB/Ytm9PG2hmrbCdeiVOAuruxe5FjutQkwQ0Zf".reversed()
    private fun blocke(): String = "7w79mEjlq7m51VdYDkB4lcheD+CltRvyxmaLZgNToyIsFKkOhZmTRqg1zlmUduAli0w+SK3a1Vfz6Xug1".reversed() + "BAQADIwckAKgaT9WuMeHwYovLAs1ct52glG/vsi1hdZr/R7ygyUTetqpDow/MQ21ufRMnt51wBtNG/T+jSk4".reversed()
    private fun blockm(): String = "l/8Ol/GFA9IEe2MtLjMttgcPslT8Vd8a/1A7wf2YjmJOJSHBiScJExFyI2i2GaPLgIV/ZCp9ylB9qux/n".reversed()

    /**
     * The concatenation order is blocks, blockm, blocke; any other order gives different Base64,
     * and generating the key fails.
     */
    private val rsaPubKey = blocks() + blockm() + blocke()
    const val KEY_FACTORY_ALGORITHM = "RSA"
    const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * Built once on first access; if the initializer throws, no value is stored and the next
     * access runs it again.
     */
    val publicKey: PublicKey by lazy {
        try {
            val decodedKey = Base64.decode(rsaPubKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: Exception) {
            DnBUtils.e("Can't initialize the license public key.", e)
            throw IllegalStateException(e)
        }
    }

    fun verifyPurchase(signedData: String, signature: String): Boolean {
        return if (signedData.isBlank() or signature.isBlank()) false else {
            // Any exception, including a malformed Base64 signature or a failure to build the key,
            // is logged and returns false rather than propagating.
            try {
                val sig = Signature.getInstance(SIGNATURE_ALGORITHM)
                sig.initVerify(publicKey)
                // The bytes are taken as UTF-8, so signedData must be exactly the JSON text that
                // was signed.
                sig.update(signedData.toByteArray())
                val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
                sig.verify(signatureBytes)
            } catch (e: Exception) { DnBUtils.e("Purchase verification failed.", e); false }
        }
    }
}
