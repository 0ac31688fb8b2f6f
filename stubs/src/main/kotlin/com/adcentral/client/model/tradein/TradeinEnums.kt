// Stand-in for the outside library package com.adcentral.client.model.tradein (trade-in enums the program uses).
package com.adcentral.client.model.tradein

/** Trade-in lifecycle; every value has a label in the program's translate(). */
enum class TradeinStatusModes { STARTED, APPROVED, PURCHASED, PROCESSING, LABEL_SENT, SHIPPED, SOLD_ELSEWHERE, COMPLETED, CANCELLED }

/** Standard grades (A..D, F) and the eco-store grades (A_PLUS..C_MINUS, NOT_WORKING). */
enum class TradeinGradingTypes { A, B, C, D, F, A_PLUS, A_MINUS, B_PLUS, B_MINUS, C_PLUS, C_MINUS, NOT_WORKING }

enum class TradeinGradingModes { STANDARD, ECO_STORE }

enum class TradeinModes { SMARTPHONE, TABLET }

enum class TradeinSignatureTypes { CONTRACT, TERMS }

enum class TradeinTabletManualTestTypes { POWER_ON, BUTTONS, PACKAGING, CABLES, CONNECTION, CAMERA, TOUCH_SCREEN }

enum class TradeinQuoteStatuses { SENT, CONVERTED, EXPIRED }

enum class TradeinDeviceStatuses { IN_STORE, SHIPPED, SOLD }

enum class TradeinPaymentStatus { PENDING, PAID }

enum class TradeinPaymentsTransactionTypes { CASH, STORE_CREDIT, CHECK, BANK_TRANSFER, OTHER }
