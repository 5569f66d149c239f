// Stand-in for the RBL Finserve eKYC SDK (com.rblfinserve.ekyc), which no registry serves: the
// callback the app hands to the service; it implements no members.
package com.rblfinserve.ekyc.interfaces

interface EKYCInterface
