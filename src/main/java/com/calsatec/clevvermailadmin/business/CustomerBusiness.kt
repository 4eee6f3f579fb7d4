package com.calsatec.clevvermailadmin.business

object CustomerBusiness {
}
