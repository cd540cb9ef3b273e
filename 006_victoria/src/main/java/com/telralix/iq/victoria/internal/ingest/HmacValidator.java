/*
 * Checks a hex HMAC signature against a payload. The algorithm, secret, charset, payload and
 * signature are set through chained setters that each return the same instance, and validate()
 * must be called last. validate() rejects any unset value, computes the MAC over the payload and
 * throws IllegalStateException on a mismatch. IngestServiceImpl builds a fresh instance for each
 * webhook.
 */
package com.telralix.iq.victoria.internal.ingest;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.io.BaseEncoding.base16;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HMAC validator.
 */
public class HmacValidator
{
  private static final Logger log = LoggerFactory.getLogger(HmacValidator.class);

  private String algorithm;

  private String secret;

  /**
   * Only the payload is encoded with this charset; the secret always becomes key bytes through
   * UTF-8.
   */
  private Charset charset = UTF_8;

  private String payload;

  private String signature;

  public HmacValidator algorithm(final String algorithm) {
    this.algorithm = algorithm;
    return this;
  }

  public HmacValidator secret(final String secret) {
    this.secret = secret;
    return this;
  }

  public HmacValidator charset(final Charset charset) {
    this.charset = charset;
    return this;
  }

  public HmacValidator payload(final String payload) {
    this.payload = payload;
    return this;
  }

  public HmacValidator signature(final String signature) {
    this.signature = signature;
    return this;
  }

  public void validate() throws NoSuchAlgorithmException, InvalidKeyException {
    checkNotNull(algorithm);
    checkNotNull(secret);
    checkNotNull(charset);
    checkNotNull(payload);
    checkNotNull(signature);

    SecretKeySpec key = new SecretKeySpec(secret.getBytes(UTF_8), algorithm);

    // The algorithm name is passed straight to the JCA lookup, so a name such as HmacSHA256 works,
    // and an unknown name throws NoSuchAlgorithmException before any comparison.
    Mac mac = Mac.getInstance(algorithm);
    mac.init(key);

    byte[] bytes = mac.doFinal(payload.getBytes(charset));
    // For HmacSHA256 the 32-byte MAC becomes 64 lowercase hex characters, the form the lowered
    // signature must match byte for byte.
    String calculated = base16().lowerCase().encode(bytes);

    log.debug("Calculated signature: {}", calculated);

    // Case is ignored, so uppercase hex signatures also match. The comparison takes the same time
    // wherever the first difference lies.
    checkState(MessageDigest.isEqual(signature.toLowerCase(Locale.ROOT).getBytes(UTF_8), calculated.getBytes(UTF_8)),
        "Signature mismatch; %s != %s", signature, calculated);
  }
}
