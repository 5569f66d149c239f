package com.example.mediauploadlibrary.model

// Document certificate file name
const val DOCUMENT_CERTIFICATE_NAME = "document_manager.cer"
