/*
 * Models a video ad schedule response: a header, ad breaks with their ad sources, and an error,
 * each built from a JSONObject by its companion's createFromJSONObject and carried through an
 * Android Parcel. Every parser returns null instead of throwing, because json!! and any other
 * failure land in the catch. Every writeToParcel writes fields in a fixed order, and the matching
 * creator must read them back in exactly that order. AdBreak nests its AdSource list in the same
 * parcel, so the two formats must change together. AdBreak also turns its startDelay and preFetch
 * seconds into an ad type and millisecond times.
 */
package com.naver.gfpsdk

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import json.JSONUnmarshaller
import org.json.JSONObject
import video.LinearAdType

/**
 * Ad break example :
 * {
 * "id":"1111111111111111111",
 * // PRE_ROLL : 0, POST_ROLL : -2, MID_ROLL : any other value
 * "startDelay":1234,
 * // Time until preloading, in seconds
 * "preFetch":1,
 * "adUnitId":"111-111",
 * "adSources":[
 * {
 * "id":"22222222222222222",
 * "withRemindAd":1
 * },...
 * ]
 * }
 */
@Keep
class VideoScheduleResponse()  {
    // {"version":"...","description":"..."}
    @Keep
    data class Head(
        val version: String,
        val description: String
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(version)
            dest.writeString(description)
        }

        companion object : JSONUnmarshaller<Head> {
            private const val KEY_VERSION = "version"
            private const val KEY_DESCRIPTION = "description"

            /**
             * A null json fails at json!! and yields null. Missing keys do not fail; optString
             * supplies its default instead.
             */
            @JvmStatic
            override fun createFromJSONObject(json: JSONObject?): Head? = try {
                Head(
                    version = json!!.optString(KEY_VERSION),
                    description = json.optString(KEY_DESCRIPTION)
                )
            } catch (t: Throwable) {
                null
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Head> = HeadCreator()
        }

        class HeadCreator : Parcelable.Creator<Head> {
            /**
             * Reads version, then description, in the order writeToParcel wrote them. The !! makes
             * a null string in the parcel throw.
             */
            override fun createFromParcel(source: Parcel): Head = Head(
                version = source.readString()!!,
                description = source.readString()!!
            )

            override fun newArray(size: Int): Array<Head?> = arrayOfNulls(size)
        }
    }

    // {"id":"1111111111111111111","startDelay":1234,"preFetch":1,"adUnitId":"111-111","adSources":[{"id":"22222222222222222","withRemindAd":1},...]}
    @Keep
    data class AdBreak(
        val id: String,
        val startDelay: Long,
        val preFetch: Long,
        val adUnitId: String,
        val adSources: List<AdSource>
    ) : Parcelable {
        /**
         * Computed once when the object is built. For example, startDelay 0 gives PRE_ROLL, -2
         * gives POST_ROLL, and 1234 or any other value, negatives included, gives MID_ROLL.
         */
        val linearAdType: LinearAdType = when (startDelay) {
            0L -> LinearAdType.PRE_ROLL
            -2L -> LinearAdType.POST_ROLL
            else -> LinearAdType.MID_ROLL
        }
        /**
         * Seconds to milliseconds. For example, preFetch 3 gives 3000, while 0 or any negative
         * value gives 0.
         */
        val preFetchMillis: Long
            get() = if (preFetch > 0) preFetch * 1000 else 0
        /**
         * Pre-roll and mid-roll use startDelay as their offset in seconds. Post-roll ignores
         * startDelay (-2) and uses the caller's durationSec. For example, a mid-roll with
         * startDelay 1234 gives 1234000, and a post-roll with durationSec 600 gives 600000.
         */
        fun getTimeOffsetMillis(durationSec: Long): Long = (when (linearAdType) {
            LinearAdType.PRE_ROLL, LinearAdType.MID_ROLL -> startDelay
            else -> durationSec
        }) * 1_000

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeLong(startDelay)
            dest.writeLong(preFetch)
            dest.writeString(adUnitId)
            // The count goes before the items so AdBreakCreator knows how many AdSource records to
            // read back from the same parcel.
            dest.writeInt(adSources.size)
            adSources.forEach { it.writeToParcel(dest, flags) }
        }

        companion object : JSONUnmarshaller<AdBreak> {
            private const val KEY_ID = "id"
            private const val KEY_START_DELAY = "startDelay"
            private const val KEY_PRE_FETCH = "preFetch"
            private const val KEY_AD_UNIT_ID = "adUnitId"
            private const val KEY_AD_SOURCES = "adSources"

            /**
             * optLong defaults to 0 when a key is absent, so a break with no startDelay is treated
             * as PRE_ROLL and gets a zero prefetch. A null json or any exception returns null for
             * the whole break.
             */
            @JvmStatic
            override fun createFromJSONObject(json: JSONObject?): AdBreak? = try {
                AdBreak(
                    id = json!!.optString(KEY_ID),
                    startDelay = json.optLong(KEY_START_DELAY),
                    preFetch = json.optLong(KEY_PRE_FETCH),
                    adUnitId = json.optString(KEY_AD_UNIT_ID),
                    adSources = parseArray(json.optJSONArray(KEY_AD_SOURCES)) { AdSource.createFromJSONObject(it) }
                )
            } catch (t: Throwable) {
                null
            }

            @JvmField
            val CREATOR: Parcelable.Creator<AdBreak> = AdBreakCreator()
        }

        class AdBreakCreator : Parcelable.Creator<AdBreak> {
            /**
             * The arguments are positional and follow writeToParcel's order. The list is rebuilt
             * by reading the count and then calling AdSource.CREATOR that many times. Each call
             * consumes the next AdSource record in sequence.
             */
            override fun createFromParcel(source: Parcel): AdBreak = AdBreak(
                source.readString()!!,
                source.readLong(),
                source.readLong(),
                source.readString()!!,
                ArrayList<AdSource>().apply repeat@{ repeat(source.readInt()) { this@repeat.add(AdSource.CREATOR.createFromParcel(source)) } }
            )

            override fun newArray(size: Int): Array<AdBreak?> = arrayOfNulls(size)
        }
    }

    // {"id":"22222222222222222","withRemindAd":1}
    @Keep
    data class AdSource(
        val id: String,
        val withRemindAd: Int
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeInt(withRemindAd)
        }

        companion object : JSONUnmarshaller<AdSource> {
            private const val KEY_ID = "id"
            private const val KEY_WITH_REMIND_AD = "withRemindAd"

            /**
             * optInt makes a missing withRemindAd 0. A null json returns null.
             */
            @JvmStatic
            override fun createFromJSONObject(json: JSONObject?): AdSource? = try {
                AdSource(
                    id = json!!.optString(KEY_ID),
                    withRemindAd = json.optInt(KEY_WITH_REMIND_AD)
                )
            } catch (t: Throwable) {
                null
            }

            @JvmField
            val CREATOR: Parcelable.Creator<AdSource> = AdSourceCreator()
        }

        class AdSourceCreator : Parcelable.Creator<AdSource> {
            /**
             * Reads id, then withRemindAd, in writeToParcel order. This runs both standalone and
             * nested inside AdBreakCreator.
             */
            override fun createFromParcel(source: Parcel): AdSource = AdSource(
                source.readString()!!,
                source.readInt()
            )

            override fun newArray(size: Int): Array<AdSource?> = arrayOfNulls(size)
        }
    }

    // {"code":1234,"message":"ERROR-MESSAGE"}
    @Keep
    data class Error(
        val code: Int,
        val message: String
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(code)
            dest.writeString(message)
        }

        companion object : JSONUnmarshaller<Error> {
            private const val KEY_CODE = "code"
            private const val KEY_MESSAGE = "message"

            /**
             * A missing code becomes 0 through optInt. A null json or any other failure returns
             * null rather than an Error.
             */
            @JvmStatic
            override fun createFromJSONObject(json: JSONObject?): Error? = try {
                Error(
                    code = json!!.optInt(KEY_CODE),
                    message = json.optString(KEY_MESSAGE)
                )
            } catch (t: Throwable) {
                null
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Error> = ErrorCreator()
        }

        class ErrorCreator : Parcelable.Creator<Error> {
            /**
             * Reads code before message, in the same order writeToParcel wrote them. A null
             * message in the parcel throws at !!.
             */
            override fun createFromParcel(source: Parcel): Error = Error(
                source.readInt(),
                source.readString()!!
            )

            override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
        }
    }
}
