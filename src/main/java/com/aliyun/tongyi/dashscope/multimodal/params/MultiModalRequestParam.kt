/*
 * Holds the settings for a multimodal dialog request and flattens them into key/value maps that
 * can be sent. Callers fill a MultiModalRequestParam through its Builder or its setters. They then
 * read getInputs() for the CustomInput fields, and getParameters() or getParametersAsJson() for
 * the stream, dialog, client, business and image sections. Each nested settings type has its own
 * fluent Builder. getParameters walks the nested types and emits only the sections that are
 * non-null. getParametersAsJson then recursively converts the resulting nested maps and lists into
 * org.json objects, and clearParameters nulls every section so the same instance can be refilled.
 */
package com.aliyun.tongyi.dashscope.multimodal.params

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class MultiModalRequestParam {

    /**
     * Null means the "upstream" key is left out of getParameters entirely; the same holds for each
     * of the other six section fields below.
     */
    private var upStream: UpStream? = null

    private var downStream: DownStream? = null

    private var dialogAttributes: DialogAttributes? = null

    private var clientInfo: ClientInfo? = null

    private var bizParams: BizParams? = null

    private var customInput: CustomInput? = null

    /**
     * Stored by reference and placed unchanged under "images"; its elements are turned into JSON
     * only when getParametersAsJson runs.
     */
    private var images: List<*>? = null

    /**
     * Each setter replaces one section and can be mixed with Builder output; passing null removes
     * that section from the next getParameters or getInputs call.
     */
    fun setUpStream(upStream: UpStream?) {
        this.upStream = upStream
    }

    fun setDownStream(downStream: DownStream?) {
        this.downStream = downStream
    }

    fun setDialogAttributes(dialogAttributes: DialogAttributes?) {
        this.dialogAttributes = dialogAttributes
    }

    fun setClientInfo(clientInfo: ClientInfo?) {
        this.clientInfo = clientInfo
    }

    fun setBizParams(bizParams: BizParams?) {
        this.bizParams = bizParams
    }

    fun setCustomInput(customInput: CustomInput?) {
        this.customInput = customInput
    }

    fun setImages(images: List<*>?) {
        this.images = images
    }

    /**
     * Collects sections and copies the references into a fresh instance on build(), so two build()
     * calls give separate params that share the same section objects and images list.
     */
    class Builder {
        private var upStream: UpStream? = null
        private var downStream: DownStream? = null
        private var dialogAttributes: DialogAttributes? = null
        private var clientInfo: ClientInfo? = null
        private var bizParams: BizParams? = null
        private var customInput: CustomInput? = null
        private var images: List<*>? = null

        fun upStream(upStream: UpStream?): Builder {
            this.upStream = upStream
            return this
        }

        fun downStream(downStream: DownStream?): Builder {
            this.downStream = downStream
            return this
        }

        fun dialogAttributes(dialogAttributes: DialogAttributes?): Builder {
            this.dialogAttributes = dialogAttributes
            return this
        }

        fun clientInfo(clientInfo: ClientInfo?): Builder {
            this.clientInfo = clientInfo
            return this
        }

        fun bizParams(bizParams: BizParams?): Builder {
            this.bizParams = bizParams
            return this
        }

        fun customInput(customInput: CustomInput?): Builder {
            this.customInput = customInput
            return this
        }

        fun images(images: List<*>?): Builder {
            this.images = images
            return this
        }

        /**
         * Assigns the outer class's private fields directly, which a nested class may do; no
         * validation happens here, so an all-null builder yields params whose getters return empty
         * maps.
         */
        fun build(): MultiModalRequestParam {
            val param = MultiModalRequestParam()
            param.upStream = upStream
            param.downStream = downStream
            param.dialogAttributes = dialogAttributes
            param.clientInfo = clientInfo
            param.bizParams = bizParams
            param.customInput = customInput
            param.images = images
            return param
        }
    }

    // Recursively turns maps and lists into JSONObject / JSONArray
    @Throws(JSONException::class)
    private fun convertValueToJsonCompatible(value: Any?): Any? {
        if (value is Map<*,*>) {
            val jsonObject = JSONObject()
            for ((key, entryValue) in value) {
                // A null key has no JSON name, so that entry and its value are skipped rather than
                // written.
                key?.let {
                    jsonObject.put(key.toString(), convertValueToJsonCompatible(entryValue))
                }
            }
            return jsonObject
        } else if (value is List<*>) {
            val jsonArray = JSONArray()
            for (item in value) {
                jsonArray.put(convertValueToJsonCompatible(item))
            }
            return jsonArray
        }
        // Strings, numbers, booleans and any other object, including data class instances, are
        // returned unchanged and left for JSONObject.put to handle.
        return value
    }

    /**
     * Resets all seven sections, so afterwards getInputs and getParameters both return empty maps
     * until new sections are set.
     */
    fun clearParameters() {
        this.upStream = null
        this.downStream = null
        this.clientInfo = null
        this.bizParams = null
        this.customInput = null
        this.images = null
        this.dialogAttributes = null
    }

    /**
     * Returns an empty map when customInput is null. Otherwise all six keys are always present,
     * because null strings become "" and directive is non-null. For example, CustomInput(appId =
     * "a") gives text "", app_id "a", directive "Start", dialog_id "", type "" and workspace_id
     * "".
     */
    fun getInputs(): Map<String, Any> {
        val inputs = HashMap<String, Any>()
        customInput?.let { input ->
            inputs["text"] = input.text ?: ""
            inputs["app_id"] = input.appId ?: ""
            inputs["directive"] = input.directive
            inputs["dialog_id"] = input.dialogId ?: ""
            inputs["type"] = input.type ?: ""
            inputs["workspace_id"] = input.workspaceId ?: ""
        }
        return inputs
    }

    /**
     * Builds a new HashMap on each call, so entry order is not defined. Nested sections are also
     * HashMaps, and only sections whose field is non-null get a top-level key.
     */
    fun getParameters(): Map<String, Any> {
        val parameters = HashMap<String, Any>()

        // Process upStream
        upStream?.let { upStream ->
            val upStreamMap = HashMap<String, Any>()
            // type and audio_format are non-null and always written; with the defaults this gives
            // {"type":"AudioOnly","audio_format":"pcm"}, plus "mode" only when one is set.
            upStreamMap["type"] = upStream.type
            upStream.mode?.let { upStreamMap["mode"] = it }
            upStreamMap["audio_format"] = upStream.audioFormat
            parameters["upstream"] = upStreamMap
        }

        // Process downStream
        downStream?.let { downStream ->
            val downStreamMap = HashMap<String, Any>()
            // voice is the only optional downstream key; sample_rate is written even at its
            // default 0, and the other four fields always appear.
            downStream.voice?.let { downStreamMap["voice"] = it }
            downStreamMap["sample_rate"] = downStream.sampleRate
            downStreamMap["intermediate_text"] = downStream.intermediateText
            downStreamMap["debug"] = downStream.debug
            downStreamMap["type"] = downStream.type
            downStreamMap["audio_format"] = downStream.audioFormat
            parameters["downstream"] = downStreamMap
        }

        // Process dialogAttributes
        dialogAttributes?.let {
            // DialogAttributes carries no fields, so any non-null value produces just an empty
            // map, for example {"dialog_attributes":{}}.
            parameters[CONST_NAME_DIALOG_ATTRIBUTES] = HashMap<String, Any>()
        }

        // Process clientInfo
        clientInfo?.let { clientInfo ->
            val clientInfoMap = HashMap<String, Any>()
            // A ClientInfo whose fields are all null still yields an empty "client_info" map,
            // because the section key is written once clientInfo itself is non-null.
            clientInfo.userId?.let {
                clientInfoMap[CONST_NAME_CLIENT_INFO_USER_ID] = it
            }

            // The "device" map is written whenever device is non-null, even if uuid is null,
            // leaving an empty map; network and location below follow the same rule.
            clientInfo.device?.let { device ->
                val deviceMap = HashMap<String, Any>()
                device.uuid?.let {
                    deviceMap[CONST_NAME_CLIENT_INFO_DEVICE_UUID] = it
                }
                clientInfoMap[CONST_NAME_CLIENT_INFO_DEVICE] = deviceMap
            }

            clientInfo.network?.let { network ->
                val networkMap = HashMap<String, Any>()
                network.ip?.let {
                    networkMap[CONST_NAME_CLIENT_INFO_NETWORK_IP] = it
                }
                clientInfoMap[CONST_NAME_CLIENT_INFO_NETWORK] = networkMap
            }

            clientInfo.location?.let { location ->
                val locationMap = HashMap<String, Any>()
                location.cityName?.let {
                    locationMap[CONST_NAME_CLIENT_INFO_LOCATION_CITY_NAME] = it
                }
                // Latitude and longitude are strings in Locations, so they are emitted as JSON
                // strings, not numbers.
                location.latitude?.let {
                    locationMap[CONST_NAME_CLIENT_INFO_LOCATION_LATITUDE] = it
                }
                location.longitude?.let {
                    locationMap[CONST_NAME_CLIENT_INFO_LOCATION_LONGITUDE] = it
                }
                clientInfoMap[CONST_NAME_CLIENT_INFO_LOCATION] = locationMap
            }

            // status is typed Any and stored as-is; if it is a Map or List, getParametersAsJson
            // converts it recursively.
            clientInfo.status?.let {
                clientInfoMap[CONST_NAME_CLIENT_INFO_STATUS] = it
            }

            parameters[CONST_NAME_CLIENT_INFO] = clientInfoMap
        }

        // 处理 bizParams
        bizParams?.let { bizParams ->
            val bizParamsMap = HashMap<String, Any>()
            // Every BizParams field is Any and goes in unchanged, so nested maps or lists here are
            // converted only by getParametersAsJson; all-null fields still give an empty
            // "biz_params" map.
            bizParams.userDefinedParams?.let {
                bizParamsMap[CONST_NAME_BIZ_PARAMS_USER_DEFINED_PARAMS] = it
            }
            bizParams.userDefinedTokens?.let {
                bizParamsMap[CONST_NAME_BIZ_PARAMS_USER_DEFINED_TOKENS] = it
            }
            bizParams.toolPrompts?.let {
                bizParamsMap[CONST_NAME_BIZ_PARAMS_TOOL_PROMPTS] = it
            }
            bizParams.videos?.let {
                bizParamsMap[CONST_NAME_BIZ_PARAMS_VIDEOS] = it
            }
            bizParams.userPromptParams?.let {
                bizParamsMap[CONST_NAME_BIZ_PARAMS_USER_PROMPT_PARAMS] = it
            }
            bizParams.userQueryParams?.let {
                bizParamsMap[CONST_NAME_BIZ_PARAMS_USER_QUERY_PARAMS] = it
            }
            parameters[CONST_NAME_BIZ_PARAMS] = bizParamsMap
        }

        // 处理 images
        images?.let {
            // The caller's list itself is stored, not a copy, so later changes to it show up in
            // the returned map.
            parameters[CONST_NAME_IMAGES] = it
        }

        return parameters
    }

    /**
     * Calls getParameters and converts each top-level value, so the default UpStream alone yields
     * {"upstream":{"type":"AudioOnly","audio_format":"pcm"}}. Any JSONException raised by
     * JSONObject.put propagates to the caller.
     */
    @Throws(JSONException::class)
    fun getParametersAsJson(): JSONObject {
        val parameters = getParameters()
        val jsonObject = JSONObject()
        for ((key, value) in parameters) {
            jsonObject.put(key, convertValueToJsonCompatible(value))
        }
        return jsonObject
    }

    /**
     * Several key strings repeat, such as "type" and "audio_format", because each is scoped to its
     * own section map. getInputs and the upstream and downstream blocks write literal strings
     * rather than these constants, so changing one of those constants does not change the emitted
     * keys.
     */
    companion object {
        const val CONST_NAME_UP_STREAM = "upstream"
        const val CONST_NAME_DOWN_STREAM = "downstream"
        const val CONST_NAME_CLIENT_INFO = "client_info"
        const val CONST_NAME_DIALOG_ATTRIBUTES = "dialog_attributes"
        const val CONST_NAME_BIZ_PARAMS = "biz_params"
        const val CONST_NAME_TEXT = "text"
        const val CONST_NAME_APP_ID = "app_id"
        const val CONST_NAME_DIRECTIVE = "directive"
        const val CONST_NAME_DIALOG_ID = "dialog_id"
        const val CONST_NAME_TYPE = "type"
        const val CONST_NAME_WORKSPACE_ID = "workspace_id"
        const val CONST_NAME_UP_STREAM_TYPE = "type"
        const val CONST_NAME_UP_STREAM_MODE = "mode"
        const val CONST_NAME_UP_STREAM_AUDIO_FORMAT = "audio_format"
        const val CONST_NAME_DOWN_STREAM_TYPE = "type"
        const val CONST_NAME_DOWN_STREAM_VOICE = "voice"
        const val CONST_NAME_DOWN_STREAM_SAMPLE_RATE = "sample_rate"
        const val CONST_NAME_DOWN_STREAM_INTERMEDIATE_TEXT = "intermediate_text"
        const val CONST_NAME_DOWN_STREAM_DEBUG = "debug"
        const val CONST_NAME_DOWN_STREAM_AUDIO_FORMAT = "audio_format"
        const val CONST_NAME_CLIENT_INFO_USER_ID = "user_id"
        const val CONST_NAME_CLIENT_INFO_DEVICE = "device"
        const val CONST_NAME_CLIENT_INFO_NETWORK = "network"
        const val CONST_NAME_CLIENT_INFO_LOCATION = "location"
        const val CONST_NAME_CLIENT_INFO_STATUS = "status"
        const val CONST_NAME_CLIENT_INFO_DEVICE_UUID = "uuid"
        const val CONST_NAME_CLIENT_INFO_NETWORK_IP = "ip"
        const val CONST_NAME_CLIENT_INFO_LOCATION_CITY_NAME = "city_name"
        const val CONST_NAME_CLIENT_INFO_LOCATION_LATITUDE = "latitude"
        const val CONST_NAME_CLIENT_INFO_LOCATION_LONGITUDE = "longitude"
        const val CONST_NAME_BIZ_PARAMS_USER_DEFINED_PARAMS = "user_defined_params"
        const val CONST_NAME_BIZ_PARAMS_USER_DEFINED_TOKENS = "user_defined_tokens"
        const val CONST_NAME_BIZ_PARAMS_TOOL_PROMPTS = "tool_prompts"
        const val CONST_NAME_BIZ_PARAMS_VIDEOS = "videos"
        const val CONST_NAME_BIZ_PARAMS_USER_PROMPT_PARAMS = "user_prompt_params"
        const val CONST_NAME_BIZ_PARAMS_USER_QUERY_PARAMS = "user_query_params"
        const val CONST_NAME_IMAGES = "images"
        /**
         * Same value as the audioFormat default in UpStream and DownStream, which is written there
         * as a literal.
         */
        const val CONST_AUDIO_FORMAT_PCM = "pcm"

        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }
    }

    /**
     * The Builder's starting values match these constructor defaults, so
     * UpStream.builder().build() equals UpStream().
     */
    data class UpStream(
        val type: String = "AudioOnly",
        val mode: String? = null,
        val audioFormat: String = "pcm"
    ) {
        companion object {
            @JvmStatic
            fun builder(): Builder {
                return Builder()
            }
        }

        class Builder {
            private var type: String = "AudioOnly"
            private var mode: String? = null
            private var audioFormat: String = "pcm"

            fun type(type: String): Builder {
                this.type = type
                return this
            }

            /**
             * Passing null leaves mode out of the "upstream" map rather than writing a null entry.
             */
            fun mode(mode: String?): Builder {
                this.mode = mode
                return this
            }

            fun audioFormat(audioFormat: String): Builder {
                this.audioFormat = audioFormat
                return this
            }

            fun build(): UpStream {
                return UpStream(type, mode, audioFormat)
            }
        }
    }

    /**
     * sampleRate defaults to 0 and is sent as-is; nothing here checks it against any range.
     */
    data class DownStream(
        val voice: String? = null,
        val sampleRate: Int = 0,
        val intermediateText: String = "transcript",
        val debug: Boolean = false,
        val type: String = "Audio",
        val audioFormat: String = "pcm"
    ) {
        companion object {
            @JvmStatic
            fun builder(): Builder {
                return Builder()
            }
        }

        class Builder {
            private var voice: String? = null
            private var sampleRate: Int = 0
            private var intermediateText: String = "transcript"
            private var debug: Boolean = false
            private var type: String = "Audio"
            private var audioFormat: String = "pcm"

            /**
             * A null voice means the "voice" key is omitted from the "downstream" map.
             */
            fun voice(voice: String?): Builder {
                this.voice = voice
                return this
            }

            fun sampleRate(sampleRate: Int): Builder {
                this.sampleRate = sampleRate
                return this
            }

            fun intermediateText(intermediateText: String): Builder {
                this.intermediateText = intermediateText
                return this
            }

            fun debug(debug: Boolean): Builder {
                this.debug = debug
                return this
            }

            fun type(type: String): Builder {
                this.type = type
                return this
            }

            fun audioFormat(audioFormat: String): Builder {
                this.audioFormat = audioFormat
                return this
            }

            fun build(): DownStream {
                return DownStream(voice, sampleRate, intermediateText, debug, type, audioFormat)
            }
        }
    }

    /**
     * Has no state, so only whether a DialogAttributes is set matters to getParameters; every
     * instance is treated the same.
     */
    class DialogAttributes {
        companion object {
            @JvmStatic
            fun builder(): Builder {
                return Builder()
            }
        }

        class Builder {
            fun build(): DialogAttributes {
                return DialogAttributes()
            }
        }
    }

    /**
     * Each field is optional; getParameters emits only the non-null ones, but it always writes the
     * nested device, network and location maps when those objects exist.
     */
    data class ClientInfo(
        val userId: String? = null,
        val device: Device? = null,
        val network: Network? = null,
        val location: Locations? = null,
        val status: Any? = null
    ) {
        companion object {
            @JvmStatic
            fun builder(): Builder {
                return Builder()
            }
        }

        class Builder {
            private var userId: String? = null
            private var device: Device? = null
            private var network: Network? = null
            private var location: Locations? = null
            /**
             * Kept as Any so callers may pass a string, map or list; getParametersAsJson converts
             * maps and lists and passes other values through.
             */
            private var status: Any? = null

            fun userId(userId: String?): Builder {
                this.userId = userId
                return this
            }

            fun device(device: Device?): Builder {
                this.device = device
                return this
            }

            fun network(network: Network?): Builder {
                this.network = network
                return this
            }

            fun location(location: Locations?): Builder {
                this.location = location
                return this
            }

            fun status(status: Any?): Builder {
                this.status = status
                return this
            }

            fun build(): ClientInfo {
                return ClientInfo(userId, device, network, location, status)
            }
        }

        /**
         * Maps to {"uuid": ...} under "device"; a null uuid gives an empty device map.
         */
        data class Device(val uuid: String? = null) {
            companion object {
                @JvmStatic
                fun builder(): Builder {
                    return Builder()
                }
            }

            class Builder {
                private var uuid: String? = null

                fun uuid(uuid: String?): Builder {
                    this.uuid = uuid
                    return this
                }

                fun build(): Device {
                    return Device(uuid)
                }
            }
        }

        /**
         * Maps to {"ip": ...} under "network"; a null ip gives an empty network map.
         */
        data class Network(val ip: String? = null) {
            companion object {
                @JvmStatic
                fun builder(): Builder {
                    return Builder()
                }
            }

            class Builder {
                private var ip: String? = null

                fun ip(ip: String?): Builder {
                    this.ip = ip
                    return this
                }

                fun build(): Network {
                    return Network(ip)
                }
            }
        }

        /**
         * Emitted under "location" with city_name, latitude and longitude keys, each only when
         * non-null.
         */
        data class Locations(
            val cityName: String? = null,
            val latitude: String? = null,
            val longitude: String? = null
        ) {
            companion object {
                @JvmStatic
                fun builder(): Builder {
                    return Builder()
                }
            }

            class Builder {
                private var cityName: String? = null
                private var latitude: String? = null
                private var longitude: String? = null

                fun cityName(cityName: String?): Builder {
                    this.cityName = cityName
                    return this
                }

                fun latitude(latitude: String?): Builder {
                    this.latitude = latitude
                    return this
                }

                fun longitude(longitude: String?): Builder {
                    this.longitude = longitude
                    return this
                }

                fun build(): Locations {
                    return Locations(cityName, latitude, longitude)
                }
            }
        }
    }

    /**
     * The last three fields are var, so videos, userPromptParams and userQueryParams can be
     * changed after build; getParameters reads their values at call time, not at build time.
     */
    data class BizParams(
        val userDefinedParams: Any? = null,
        val userDefinedTokens: Any? = null,
        val toolPrompts: Any? = null,
        var videos: Any? = null,
        var userPromptParams: Any? = null,
        var userQueryParams: Any? = null
    ) {
        companion object {
            @JvmStatic
            fun builder(): Builder {
                return Builder()
            }
        }

        class Builder {
            private var userDefinedParams: Any? = null
            private var userDefinedTokens: Any? = null
            private var toolPrompts: Any? = null
            private var videos: Any? = null
            private var userPromptParams: Any? = null
            private var userQueryParams: Any? = null

            fun userDefinedParams(userDefinedParams: Any?): Builder {
                this.userDefinedParams = userDefinedParams
                return this
            }

            fun userDefinedTokens(userDefinedTokens: Any?): Builder {
                this.userDefinedTokens = userDefinedTokens
                return this
            }

            /**
             * Accepts any value; a Map or List is converted into JSON later, and other values are
             * passed to JSONObject.put unchanged.
             */
            fun videos(videos: Any?): Builder {
                this.videos = videos
                return this
            }

            fun userPromptParams(userPromptParams:Any?):Builder{
                this.userPromptParams = userPromptParams
                return this
            }

            fun userQueryParams(userQueryParams:Any?):Builder{
                this.userQueryParams = userQueryParams
                return this
            }

            fun toolPrompts(toolPrompts: Any?): Builder {
                this.toolPrompts = toolPrompts
                return this
            }

            fun build(): BizParams {
                return BizParams(userDefinedParams, userDefinedTokens, toolPrompts, videos, userPromptParams,
                    userQueryParams)
            }
        }
    }

    /**
     * directive is the only non-null field, defaulting to "Start"; getInputs turns the null string
     * fields into "".
     */
    data class CustomInput(
        val workspaceId: String? = null,
        val appId: String? = null,
        val directive: String = "Start",
        val dialogId: String? = null,
        val text: String? = null,
        val type: String? = null
    ) {
        companion object {
            @JvmStatic
            fun builder(): Builder {
                return Builder()
            }
        }

        class Builder {
            private var workspaceId: String? = null
            private var appId: String? = null
            private var directive: String = "Start"
            private var dialogId: String? = null
            private var text: String? = null
            private var type: String? = null

            fun workspaceId(workspaceId: String?): Builder {
                this.workspaceId = workspaceId
                return this
            }

            fun appId(appId: String?): Builder {
                this.appId = appId
                return this
            }

            /**
             * Takes a non-null String, so the "directive" input can never be absent or null.
             */
            fun directive(directive: String): Builder {
                this.directive = directive
                return this
            }

            fun dialogId(dialogId: String?): Builder {
                this.dialogId = dialogId
                return this
            }

            fun text(text: String?): Builder {
                this.text = text
                return this
            }

            fun type(type: String?): Builder {
                this.type = type
                return this
            }

            /**
             * Argument order follows the constructor's order (workspaceId, appId, directive,
             * dialogId, text, type), not the order of keys in getInputs.
             */
            fun build(): CustomInput {
                return CustomInput(workspaceId, appId, directive, dialogId, text, type)
            }
        }
    }
}
