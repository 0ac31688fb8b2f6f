// Stand-in for the outside library package com.adcentral.client.model.review (review enums the program uses).
package com.adcentral.client.model.review

enum class ReviewReviewStatus { REQUIRE_ATTENTION, WAITING_FOR_APPROVAL, SCHEDULED, REPLIED, CONTACTED, DISCARDED }

enum class ReviewReviewTypes { SOCIAL_MEDIA, INTERNAL }

enum class ReviewSentimentTypes { POSITIVE, NEUTRAL, NEGATIVE }

enum class ReviewAnsweredBy { USER, AI }

enum class ReviewEmailStatus { PROCESSED, DELIVERED, OPENED, CLICKED, BOUNCED }

enum class ReviewSmsStatus { SENT }

enum class ReviewRecipientOriginLocationTypes { CHECKIN_TICKET, CPR_TICKET, CLIENT_UPLOAD }

enum class ReviewSentRecipientClientStatus { PUBLISHED }
