package com.mivorio.dev68239.app70213

// No-op click action used by InfoSection.
internal object InfoSectionEmptyAction : () -> Unit {
    /**
     * Does nothing; stands in where a click action is required.
     */
    override fun invoke() {}
}
