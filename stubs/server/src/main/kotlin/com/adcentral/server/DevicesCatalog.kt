// Stand-in for the program's backend: the device catalogue (brands, models, colours, capacities) the program picks from.
package com.adcentral.server

import com.adcentral.client.model.checkin.DeviceBrandConfiguration
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.device.DeviceModelColor
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.device.DeviceTypes.COMPUTER
import com.adcentral.client.model.device.DeviceTypes.GAME_CONSOLE
import com.adcentral.client.model.device.DeviceTypes.LAPTOP
import com.adcentral.client.model.device.DeviceTypes.SMARTPHONE
import com.adcentral.client.model.device.DeviceTypes.SMARTWATCH
import com.adcentral.client.model.device.DeviceTypes.TABLET

/** A small catalogue of real brands and models; [modelNumbers] are the makers' model numbers (e.g. Apple's A-numbers). */
class DeviceCatalog {
    val brands = mutableListOf<DeviceBrand>()
    val models = mutableListOf<DeviceModel>()
    val colors = mutableListOf<DeviceModelColor>()
    val capacities = mutableListOf<DeviceModelCapacity>()
    val configurations = mutableListOf<DeviceBrandConfiguration>()
    val modelNumbers = HashMap<String, Int>()
    private var lastId = 0

    init {
        val phoneColors = listOf("Black", "White", "Blue", "Red", "Green")
        fun brand(name: String, vararg groups: Triple<DeviceTypes, List<String>, List<String>>) {
            val brand = DeviceBrand(++lastId, name).also { brands += it }
            for ((type, names, numbers) in groups) {
                configurations += DeviceBrandConfiguration(++lastId, brand.id, type)
                names.forEachIndexed { index, modelName ->
                    val palette = if (type == SMARTPHONE || type == TABLET) phoneColors else listOf("Black", "Silver")
                    val model = DeviceModel(++lastId, modelName, brand.id, type, palette).also { models += it }
                    palette.forEach { colors += DeviceModelColor(++lastId, model.id, it) }
                    if (type in setOf(SMARTPHONE, TABLET, LAPTOP, COMPUTER)) {
                        listOf("64GB", "128GB", "256GB", "512GB").forEach { capacities += DeviceModelCapacity(++lastId, model.id, it) }
                    }
                    numbers.getOrNull(index)?.split('/')?.forEach { modelNumbers[it.uppercase()] = model.id }
                }
            }
        }
        fun t(type: DeviceTypes, names: List<String>, numbers: List<String> = emptyList()) = Triple(type, names, numbers)
        brand(
            "Apple",
            t(SMARTPHONE, listOf("iPhone 11", "iPhone 12", "iPhone 13", "iPhone 14", "iPhone 15", "iPhone 15 Pro"),
                listOf("A2111/A2221", "A2172/A2402", "A2482/A2633", "A2649/A2881", "A2846/A3090", "A2848/A3102")),
            t(TABLET, listOf("iPad Air", "iPad Pro 11")), t(SMARTWATCH, listOf("Apple Watch Series 9")),
            t(LAPTOP, listOf("MacBook Air", "MacBook Pro")), t(COMPUTER, listOf("iMac")),
        )
        brand(
            "Samsung",
            t(SMARTPHONE, listOf("Galaxy S22", "Galaxy S23", "Galaxy S24", "Galaxy A54", "Galaxy Z Flip5"),
                listOf("SM-S901B/SM-S901U", "SM-S911B/SM-S911U", "SM-S921B/SM-S921U", "SM-A546B", "SM-F731B")),
            t(TABLET, listOf("Galaxy Tab S9")), t(SMARTWATCH, listOf("Galaxy Watch6")),
        )
        brand("Google", t(SMARTPHONE, listOf("Pixel 7", "Pixel 8", "Pixel 8 Pro"), listOf("GVU6C", "GKWS6", "G1MNW")))
        brand("Motorola", t(SMARTPHONE, listOf("Moto G Power", "Edge 40")))
        brand("OnePlus", t(SMARTPHONE, listOf("OnePlus 11", "OnePlus 12")))
        brand("Xiaomi", t(SMARTPHONE, listOf("Redmi Note 12", "Redmi Note 13")))
        brand("Microsoft", t(TABLET, listOf("Surface Pro 9")), t(LAPTOP, listOf("Surface Laptop 5")), t(GAME_CONSOLE, listOf("Xbox Series X")))
        brand("Sony", t(GAME_CONSOLE, listOf("PlayStation 5")))
        brand("Nintendo", t(GAME_CONSOLE, listOf("Switch OLED")))
        brand("Dell", t(LAPTOP, listOf("XPS 13")), t(COMPUTER, listOf("OptiPlex 7010")))
        brand("HP", t(LAPTOP, listOf("Pavilion 15")))
        brand("Lenovo", t(LAPTOP, listOf("ThinkPad X1 Carbon")), t(TABLET, listOf("Tab P11")))
    }

    fun brand(id: Int): DeviceBrand? = brands.firstOrNull { it.id == id }
    fun brandNamed(name: String): DeviceBrand? = brands.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) }
    fun model(id: Int): DeviceModel? = models.firstOrNull { it.id == id }

    /** The model called [name], also when written with its brand ("Apple iPhone 13"). */
    fun modelNamed(name: String): DeviceModel? = name.trim().let { wanted ->
        models.firstOrNull { it.name.equals(wanted, ignoreCase = true) }
            ?: models.firstOrNull { "${brand(it.brandId)?.name} ${it.name}".equals(wanted, ignoreCase = true) }
    }

    fun brandsOf(type: DeviceTypes): List<DeviceBrand> =
        configurations.filter { it.type == type }.mapNotNull { brand(it.brandId) }.distinct()

    /** Models of the given types and brand names (empty: any) whose name holds [query]. */
    fun search(query: String, types: List<DeviceTypes>, brandNames: List<String>): List<DeviceModel> = models.filter { model ->
        (types.isEmpty() || model.type in types) &&
            (brandNames.isEmpty() || brandNames.any { it.equals(brand(model.brandId)?.name, ignoreCase = true) }) &&
            (query.isBlank() || model.name.contains(query.trim(), ignoreCase = true))
    }
}
