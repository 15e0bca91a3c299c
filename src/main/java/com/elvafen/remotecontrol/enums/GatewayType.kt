/*
 * Gateway models read from JSON by Gson; each also accepts its alternate name, so "MILINKv2"
 * parses to VR920 and is written back as "VR920".
 */
package com.elvafen.remotecontrol.enums

import com.google.gson.annotations.SerializedName

enum class GatewayType {
    @SerializedName(value = "VR900", alternate = ["MILINK"]) VR900,
    @SerializedName(value = "VR920", alternate = ["MILINKv2"]) VR920,
    @SerializedName(value = "VR921", alternate = ["MILINKv3"]) VR921
}
