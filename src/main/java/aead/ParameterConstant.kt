/*
 * Holds hash-type constants that are matched by identity, because equals is not overridden.
 */
package aead

/**
 * A named constant, compared by identity: a hash type such as [SHA256], or a variant such as
 * ParameterConstant("TINK").
 */
class ParameterConstant(@JvmField val name: String) {

  /**
   * Use these shared instances: a new ParameterConstant("SHA256") is not equal to SHA256.
   */
  companion object {
    @JvmField val SHA1 = ParameterConstant("SHA1")
    @JvmField val SHA224 = ParameterConstant("SHA224")
    @JvmField val SHA256 = ParameterConstant("SHA256")
    @JvmField val SHA384 = ParameterConstant("SHA384")
    @JvmField val SHA512 = ParameterConstant("SHA512")
  }

  /**
   * Prints only the name, so distinct instances with one name print alike.
   */
  override fun toString(): String = name
}
