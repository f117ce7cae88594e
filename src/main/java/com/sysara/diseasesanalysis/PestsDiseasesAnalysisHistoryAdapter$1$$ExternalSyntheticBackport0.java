/*
 * Declares a final class that has no fields, methods or constructors of its own.
 */
package com.sysara.diseasesanalysis;

public final class PestsDiseasesAnalysisHistoryAdapter$1$$ExternalSyntheticBackport0 {
}
