/*
 * Encodes a Country as a bare string holding its iso2CountryCode and decodes that string back
 * through Country.fromIso2CountryCode, so countries serialize as plain strings.
 */
package com.ralrovio.checkin.server.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object CountryIso2Serializer : KSerializer<Country> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Country", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Country) {
        encoder.encodeString(value.iso2CountryCode)
    }

    override fun deserialize(decoder: Decoder): Country {
        val countryCode = decoder.decodeString()
        // The decoded string is passed on unchecked, so Country.fromIso2CountryCode alone decides
        // how unknown or malformed codes are handled.
        return Country.fromIso2CountryCode(countryCode)
    }
}
