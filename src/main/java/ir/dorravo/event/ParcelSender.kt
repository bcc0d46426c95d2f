package ir.dorravo.event

import ir.dorravo.AppSecretStore

/**
 * What EventsPosterTask sends a parcel with: the API service and the signer of its header.
 */
internal class ParcelSender(val apiService: ApiService, val authenticator: AppSecretStore)
