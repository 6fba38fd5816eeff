package com.naver.gfpsdk.provider

data class QoeTrackingInfo(
    val host: String,
    val path: String,
    val timeTable: List<Int>,
    val serviceId: String,
    val ownerServiceId: String,
    val appId: String,
    val viewerInfo: String,
) {
    val hostString = if (!host.startsWith("http")) "https://$host" else host

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy, and is
     * marked transient.
     */
    @Transient
    var creativeId: String? = null
}
