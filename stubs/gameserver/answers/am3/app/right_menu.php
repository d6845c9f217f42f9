{"company": "Nordic Wings", "unit": "lbs", "reputation": "82", "share": 14.25, "fuel": 1250000, "points": 3400, "mails": 2, "realism": 1}
