// The connection of DataWeaveCallTest: it connects to the user name it is given.
var connection = {connect: (info) -> info.username}
