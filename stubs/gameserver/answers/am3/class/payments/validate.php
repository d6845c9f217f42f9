{"Success": true, "plusaccount": 5000000}
