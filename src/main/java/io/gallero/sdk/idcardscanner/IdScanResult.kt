package io.gallero.sdk.idcardscanner

/**
 * What an ID card scan found: its fields.
 */
class IdScanResult(val fields: List<Field>) {

    /** One field of the card, with the recogniser's confidence from 0 to 1. */
    class Field(val type: Type, val value: String, val confidence: Double) {
        enum class Type {
            Surname, GivenNames, MaidenName, BirthDate, Birthplace, Nationality, Gender, Height, EyeColor,
            Address, Pseudonym, ID, PIN, IssueDate, ExpiryDate, IssuingAuthority, CountryCode, PassportType,
            MRZ, Photo, Signature
        }
    }
}
