/*
 * Checks a SHA256withRSA signature over the UTF-8 bytes of the config JSON against the RSA public
 * key embedded below, and records each outcome in a shared volatile field. verify writes
 * lastResult before returning, so getLastResult and lastCode report the most recent call's
 * decision. A null or blank signature yields ABSENT without touching the key; any exception while
 * building the key, decoding the signature or verifying yields INVALID.
 */
package com.obmeno.tv.network;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// Verificação da assinatura do config.json — RSA, SHA256withRSA.
//
// Assinatura ausente → ABSENT; inválida ou erro na verificação → INVALID.
// O último resultado fica guardado em lastResult.
public final class ConfigSignature {

    private static final String PUB_KEY_DER_B64 =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvgeeCA/rhVBi1DCLBsz+uvvF" +
        "V+SrrOGRHxCrSv12Mpwgvw6Jm1t6Bhq1dx600a2fbC+R9emjQEYegRHXY4mGxg6NqpM5" +
        "nOmwC6xnxknQlc8KuqZhl4qAwoHmCLHj2C5XHXv+JDjjMNqZEd4+R3+f1g6rlF0609NQ" +
        "YVSjAn4LaXT19xCYnL05huAf2JTrxe7dGBFkml7glDxMvWIZmhTRiIxgPV0fKDuUCMKf" +
        "ljEnIPXNmllVRd293glaWjwZgzHJTgk2JFEB5q9Q3DDlMbRSPaqpR/ejPmE0M8QqPG0N" +
        "s8gr0A3HdwTYDHCHdwcRHM266RyVW07N9sU31UtoDLcZLQIDAQAB";

    public static final ConfigSignature INSTANCE = new ConfigSignature();

    /**
     * Volatile so a result written by verify on one thread is visible to readers on others; reads
     * ABSENT until the first verify call.
     */
    private static volatile Result lastResult = Result.ABSENT;

    private ConfigSignature() {
    }

    public enum Result { VALID, INVALID, ABSENT }

    public final Result getLastResult() {
        return lastResult;
    }

    // Código curto do último resultado: ok | bad | none.
    public final String lastCode() {
        switch (lastResult) {
            case VALID:
                return "ok";
            case INVALID:
                return "bad";
            case ABSENT:
                return "none";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final Result verify(String configJson, String signatureBase64) {
        Result result;
        if (signatureBase64 == null || StringsKt.isBlank(signatureBase64)) {
            result = Result.ABSENT;
        } else {
            try {
                // The key is rebuilt from its base64 X.509 DER encoding on every call.
                PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUB_KEY_DER_B64, Base64.DEFAULT)));
                Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initVerify(key);
                sig.update(configJson.getBytes(Charsets.UTF_8));
                // Malformed base64 throws and ends in the catch as INVALID; a well-formed
                // signature that does not match returns false, also INVALID.
                result = sig.verify(Base64.decode(signatureBase64, Base64.DEFAULT)) ? Result.VALID : Result.INVALID;
            } catch (Throwable e) {
                Log.w("ConfigSig", "erro ao verificar assinatura da config", e);
                result = Result.INVALID;
            }
        }
        lastResult = result;
        return result;
    }
}
