package testsupport

import stubs.TrackingStub

/** The tracking stand-in, started once per JVM; tests clear it before they act. */
val tracking: TrackingStub get() = TrackingStub.start(8090)

/** The pixels the tracking stand-in got that [match], once there are [count] of them or 10 s passed: pixels go out in the background. */
fun pixels(count: Int = 1, match: (TrackingStub.Pixel) -> Boolean): List<TrackingStub.Pixel> {
    val end = System.currentTimeMillis() + 10_000
    while (tracking.pixels().count(match) < count && System.currentTimeMillis() < end) Thread.sleep(20)
    return tracking.pixels().filter(match)
}

/** The labels of the [section] pixels (for [account] alone, if given), as [pixels] waits for them. */
fun tracked(section: String, account: Long? = null, count: Int = 1): List<String> =
    pixels(count) { it.query["section"] == section && (account == null || it.query["account"] == "$account") }.map { it.query["label"]!! }
