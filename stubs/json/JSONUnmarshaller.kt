// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package json

import org.json.JSONArray
import org.json.JSONObject

/** Builds a T from its JSON form; entries that give null are left out of arrays. */
interface JSONUnmarshaller<T> {
    fun createFromJSONObject(json: JSONObject?): T?

    fun <E> parseArray(array: JSONArray?, create: (JSONObject?) -> E?): List<E> =
        (0 until (array?.length() ?: 0)).mapNotNull { create(array!!.optJSONObject(it)) }
}
