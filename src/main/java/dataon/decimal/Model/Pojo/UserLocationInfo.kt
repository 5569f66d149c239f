package dataon.decimal.Model.Pojo

/**
 * One location fix of the user, as stored in tb_user_loc_txn (DbMiddleware.saveUserLocation).
 */
class UserLocationInfo {
    var latitude: String = ""
    var longitude: String = ""
    var timeStamp: String = ""
    var locationName: String = ""
}
